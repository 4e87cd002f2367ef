/*
 * Packs the launch arguments of PermissionObtainerActivity into a Bundle under fixed string keys
 * and unpacks them on the activity side. The builder writes only non-null values, and the reader
 * accepts a null bundle, treating it as having no keys. inject copies each value into the
 * activity's package-private fields only when its key is present, so the key strings in toBundle
 * and the reader must stay identical.
 */
package com.quadalix.iQuran.screens.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PermissionObtainerActivityBundler {

    public static PermissionObtainerActivityReader reader(Intent intent) {
        // A null intent gives an empty reader whose has methods return false and whose getters
        // return null.
        if (intent == null) return new PermissionObtainerActivityReader(null);
        // getExtras can also be null, which produces the same empty reader.
        return reader(intent.getExtras());
    }

    public static PermissionObtainerActivityReader reader(Bundle bundle) {
        return new PermissionObtainerActivityReader(bundle);
    }

    public static PermissionObtainerActivityBuilder builder() {
        return new PermissionObtainerActivityBuilder();
    }

    /**
     * Only permissions has a setter, so contextName and metaData stay null and toBundle never
     * writes their keys.
     */
    public static class PermissionObtainerActivityBuilder {
        private String contextName;
        private ArrayList<String> permissions;
        private HashMap<String, Object> metaData;

        public PermissionObtainerActivityBuilder withPermissions(ArrayList<String> permissions) {
            this.permissions = permissions;
            return this;
        }


        private PermissionObtainerActivityBuilder() {
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // Null values are left out rather than stored, so the reader's has methods report them
            // as absent.
            if (contextName != null) {
                bundle.putString("context_name_to_use_in_error", contextName);
            }
            if (permissions != null) {
                bundle.putStringArrayList("permissions", permissions);
            }
            if (metaData != null) {
                bundle.putSerializable("extra_meta_data", metaData);
            }
            return bundle;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, PermissionObtainerActivity.class);
            // putExtras copies the bundle's entries into the intent's extras.
            intent.putExtras(this.toBundle());
            return intent;
        }
    }

    public static class PermissionObtainerActivityReader {
        private Bundle bundle;

        private PermissionObtainerActivityReader(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isEmpty() {
            return bundle == null;
        }

        public boolean hasContextName() {
            // containsKey only tests the key, so a key stored with a null value still counts as
            // present.
            return !isEmpty() && bundle.containsKey("context_name_to_use_in_error");
        }

        public String getContextName() {
            return isEmpty() ? null : bundle.getString("context_name_to_use_in_error");
        }

        public boolean hasPermissions() {
            return !isEmpty() && bundle.containsKey("permissions");
        }

        public ArrayList<String> getPermissions() {
            return isEmpty() ? null : bundle.getStringArrayList("permissions");
        }

        public boolean hasExtraMetaData() {
            return !isEmpty() && bundle.containsKey("extra_meta_data");
        }

        @SuppressWarnings("unchecked")
        public HashMap<String, Object> getExtraMetaData() {
            if (hasExtraMetaData()) {
                Serializable value = bundle.getSerializable("extra_meta_data");
                // The unchecked cast only checks the HashMap type; a value of any other type under
                // this key throws ClassCastException here.
                return (HashMap<String, Object>) value;
            } else {
                return null;
            }
        }

        /**
         * Absent keys leave the target's fields untouched, keeping their initial values.
         */
        public void inject(PermissionObtainerActivity target) {
            if (hasContextName()) {
                target.contextName = getContextName();
            }
            if (hasPermissions()) {
                target.permissions = getPermissions();
            }
            if (hasExtraMetaData()) {
                target.metaData = getExtraMetaData();
            }
        }
    }
}
