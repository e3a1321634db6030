// Stand-in for linphone's PayloadType (org.linphone.core): one codec.
package org.linphone.core;

/**
 * Stand-in for linphone's PayloadType (the SIP library is not served here): one audio or video
 * codec the phone offers, by mime type and clock rate, enabled or not.
 */
public class PayloadType {
    private final String mime;
    private final int rate;
    boolean enabled;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }
}
