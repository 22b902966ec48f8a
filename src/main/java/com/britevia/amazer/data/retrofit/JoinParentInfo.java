/*
 * Wraps a response with a status code, version, name, error string and a UserInfo payload. Its
 * parcel methods only delegate to BaseData and add none of these fields.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.UserInfo;

public class JoinParentInfo extends BaseData {
    private int status;
    private String version;
    private String name;
    private UserInfo data;
    private String error;

    /**
     * Returns null until setData or a deserializer has stored a UserInfo.
     */
    public UserInfo getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }
}
