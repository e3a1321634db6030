// Stand-in for linphone's LinphonePreferences (org.linphone): settings and SIP accounts.
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for linphone's LinphonePreferences (the SIP library is not served here): the phone's
 * settings and its SIP accounts, kept in memory for the life of the process. An account is saved by
 * AccountBuilder.saveNewAccount and read back by index.
 */
public class LinphonePreferences {

    private static LinphonePreferences instance;

    /**
     * Accounts stay in this list for the life of the process only; linphone writes them to its
     * configuration file.
     */
    private final List<Account> accounts = new ArrayList<>();
    private boolean echoCancellation;
    private boolean initiateVideoCall;
    private boolean automaticallyAcceptVideoRequests;
    private String preferredVideoSize;

    private static class Account {
        String username;
        String password;
        String domain;
        String contactParameters;
        LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
        String expires;
    }

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    /**
     * These setters only store the value in this object, while linphone passes such settings on to
     * the phone core.
     */
    public void setEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public void setInitiateVideoCall(boolean enable) {
        initiateVideoCall = enable;
    }

    public void setAutomaticallyAcceptVideoRequests(boolean enable) {
        automaticallyAcceptVideoRequests = enable;
    }

    public void setPreferredVideoSize(String size) {
        preferredVideoSize = size;
    }

    public synchronized int getAccountCount() {
        return accounts.size();
    }

    public synchronized String getAccountUsername(int n) {
        return accounts.get(n).username;
    }

    public synchronized String getAccountDomain(int n) {
        return accounts.get(n).domain;
    }

    public synchronized LinphoneAddress.TransportType getAccountTransport(int n) {
        return accounts.get(n).transport;
    }

    public synchronized void deleteAccount(int n) {
        accounts.remove(n);
    }

    /**
     * No push service is linked here, so no registration id is ever handed out.
     */
    public String getPushNotificationRegistrationID() {
        return null;
    }

    /**
     * Always false in this stub; linphone reads this setting from its configuration.
     */
    public boolean isPushNotificationEnabled() {
        return false;
    }

    public static class AccountBuilder {
        private final Account account = new Account();

        /**
         * The core argument is ignored here; linphone's builder uses it to create the account's
         * proxy configuration.
         */
        public AccountBuilder(LinphoneCore lc) {
        }

        public AccountBuilder setUsername(String username) {
            account.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            account.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            account.password = password;
            return this;
        }

        public AccountBuilder setContactParameters(String contactParameters) {
            account.contactParameters = contactParameters;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            account.transport = transport;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            account.expires = expires;
            return this;
        }

        /**
         * Keeps the account; a user name and a domain are needed to reach a SIP server.
         */
        public void saveNewAccount() throws LinphoneCoreException {
            if (account.username == null || account.username.isEmpty()
                    || account.domain == null || account.domain.isEmpty()) {
                throw new LinphoneCoreException("account needs a user name and a domain");
            }
            LinphonePreferences prefs = instance();
            synchronized (prefs) {
                prefs.accounts.add(account);
            }
        }
    }
}
