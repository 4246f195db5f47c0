// Stand-in for the face-verification SDK (not served by any registry): the permissions a face mode needs, each with the tips shown when it is missing.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionInfo {
    private final Map<String, PermissionTip> permissions = new LinkedHashMap<>();

    public void addPermission(String permission, PermissionTip tip) {
        permissions.put(permission, tip);
    }

    public Map<String, PermissionTip> getPermissions() {
        return permissions;
    }

    public static class PermissionTip {
        public final String askTitle;
        public final String askTip;
        public final String settingTip;
        public final String deniedReason;

        public PermissionTip(String askTitle, String askTip, String settingTip, String deniedReason) {
            this.askTitle = askTitle;
            this.askTip = askTip;
            this.settingTip = settingTip;
            this.deniedReason = deniedReason;
        }

        @Override
        public String toString() {
            return askTitle + "|" + askTip + "|" + settingTip + "|" + deniedReason;
        }
    }
}
