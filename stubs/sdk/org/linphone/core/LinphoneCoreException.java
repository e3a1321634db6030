// Stand-in for linphone's LinphoneCoreException (org.linphone.core).
package org.linphone.core;

/**
 * Stand-in for linphone's LinphoneCoreException (the SIP library is not served here): thrown when
 * the phone refuses a setting or an account.
 */
public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
