// Stand-in for the host's signing contract: HMAC-SHA256 over the parts with a key per key type.
package com.sysaren.linkme.lib.secure;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public interface ILibSecureContract {

    /** Lower-case hex HMAC-SHA256 of the parts joined in order, keyed by the type's key. */
    String getSignature(SingleKeyType type, String[] parts);

    enum SingleKeyType {
        PADC_HUZHONG, SDK_BILLING
    }

    class Factory {
        private static final ILibSecureContract INSTANCE = (type, parts) -> {
            StringBuilder joined = new StringBuilder();
            for (String part : parts) {
                joined.append(part == null ? "" : part);
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(("stand-in key " + type.name()).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                StringBuilder hex = new StringBuilder();
                for (byte b : mac.doFinal(joined.toString().getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };

        public static ILibSecureContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
