package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider's codes, read from stubs/data/codes.json: each code's universal code (8-16 letters or
 * digits), optional 6-character short code and kind, with the fields of its kind; and how long a QR
 * login session lasts. Keys are snake_case (short_code, max_devices, ...); keys not known here are ignored.
 */
class Codes {
    static class Dns {
        String dnsTitle;
        /** May hold ${server}. */
        String url;
    }

    static class Code {
        /** The universal code. */
        String code;
        /** Exactly 6 characters, or null. */
        String shortCode;
        /** "dns_code", "active_device", "mac_key", "login" or "notice". */
        String kind;
        /** dns_code: the provider's name. */
        String name;
        /** dns_code: "xstream" or "onestream". */
        String type;
        /** dns_code: the provider's servers. */
        List<Dns> dns = new ArrayList<>();
        /** dns_code: free JSON passed on to the app, or null. */
        JsonObject config;
        /** login: how many devices may hold the code at once. */
        int maxDevices;
        /** login: the device holding the code from the start, or null. */
        String boundDevice;
        /** notice: the text shown. */
        String message;

        boolean is(String wanted) {
            return wanted.equals(kind);
        }
    }

    /** Seconds a QR login session lasts. */
    int qrSessionSeconds = 120;
    List<Code> codes = new ArrayList<>();

    /** The code whose universal code is this one (spaces around it ignored). */
    Code byCode(String code) {
        if (code == null) {
            return null;
        }
        for (Code one : codes) {
            if (one.code.equals(code.trim())) {
                return one;
            }
        }
        return null;
    }

    /** The code whose short code is this one, in any case (spaces around it ignored). */
    Code byShortCode(String shortCode) {
        if (shortCode == null) {
            return null;
        }
        for (Code one : codes) {
            if (one.shortCode != null && one.shortCode.equalsIgnoreCase(shortCode.trim())) {
                return one;
            }
        }
        return null;
    }

    /** The code with this universal code, else the one with this short code. */
    Code byEitherCode(String code) {
        Code found = byCode(code);
        return found != null ? found : byShortCode(code);
    }
}
