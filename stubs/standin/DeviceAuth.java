package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The device-authorisation service's accounts and their signed-in devices, read once from
 * stubs/data/devices.json and then kept (added to, removed from) by the running server.
 */
class DeviceAuth {
    List<Account> accounts = new ArrayList<>();

    static class Account {
        String userId;
        String email;
        String password;
        List<Device> devices = new ArrayList<>();
    }

    static class Device {
        String deviceKey;
        String deviceName;
        String deviceType;
        String packageName;
    }

    synchronized Account byUserId(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    synchronized Account byEmail(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** Adds the device, or replaces the account's device of the same key. */
    synchronized void add(Account account, Device device) {
        account.devices.removeIf(d -> d.deviceKey.equals(device.deviceKey));
        account.devices.add(device);
    }

    /** Whether the account had a device of this key (now removed). */
    synchronized boolean remove(Account account, String deviceKey) {
        return account.devices.removeIf(d -> d.deviceKey.equals(deviceKey));
    }
}
