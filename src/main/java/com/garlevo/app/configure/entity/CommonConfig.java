/*
 * Config entity whose only own field, newVersion, is filled by Gson from the "newVersion" JSON
 * key.
 */
package com.garlevo.app.configure.entity;

import com.google.gson.annotations.SerializedName;
import com.garlevo.app.core.entity.VersionNew;

public class CommonConfig extends BaseConfig {

    @SerializedName("newVersion")
    public VersionNew newVersion;
}
