/*
 * Registers a user account by posting form fields to the user/add endpoint, and maps the JSON
 * reply field by field into a UserInfo. The Context is also kept in a field because parseResponse
 * needs it to load the default bio text from resources.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.R;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiAddUser extends HttpApiRequest<UserInfo> {
    private String mId;
    private String mEmail;
    private String mPasswd;
    private String mUid;
    private Context mContext;

    public HttpApiAddUser(final Context context, String id, String email, String passwd, String uid) {
        super(context);
        mContext = context;
        mId=id;
        mEmail=email;
        mPasswd=passwd;
        mUid=uid;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        // With a null or empty id, random_yn=Y is sent and the id field is left out. With an id,
        // only id is sent and random_yn is not.
        if(TextUtils.isEmpty(mId)){
            params.put("random_yn", "Y");
        }else {
            params.put("id", mId);
        }
        // email and uid are always put, even when null or empty. Only passwd is dropped when it is
        // empty.
        params.put("email", mEmail);
        if(!TextUtils.isEmpty(mPasswd))
            params.put("passwd", mPasswd);
        params.put("uid", mUid);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<UserInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        // Every field is read with optString, so a key missing from the reply becomes "" instead
        // of throwing.
        UserInfo userinfo=new UserInfo();
        userinfo.setIdx(jo.optString("idx"));
        userinfo.setStatus(jo.optString("status"));
        userinfo.setId(jo.optString("id"));
        userinfo.setNickname(jo.optString("nickname"));
        userinfo.setEmail(jo.optString("email"));
        userinfo.setGender(jo.optString("gender"));
        userinfo.setProfile_img(jo.optString("profile_img"));
        userinfo.setCover_img(jo.optString("cover_img"));
        userinfo.setDescription(jo.optString("description"));
        userinfo.setThankmsg(jo.optString("thankmsg"));
        // optString turns JSON null into the text "null"
        if(userinfo.getDescription()!=null && userinfo.getDescription().equals("null"))
            userinfo.setDescription(mContext.getString(R.string.setting_bio_default));
        // Only description and thankmsg are corrected this way. A "null" description is replaced
        // by the setting_bio_default resource string and a "null" thankmsg by "". Other fields,
        // such as age or instagram, keep the literal text "null".
        if(userinfo.getThankmsg()!=null && userinfo.getThankmsg().equals("null"))
            userinfo.setThankmsg("");
        userinfo.setAge(jo.optString("age"));
        userinfo.setCountry(jo.optString("country"));
        userinfo.setCreated(jo.optString("created"));
        userinfo.setUpdated(jo.optString("updated"));
        userinfo.setPasswd(jo.optString("passwd"));
        userinfo.setType(jo.optString("type"));
        userinfo.setSns_id(jo.optString("sns_id"));
        userinfo.setData(jo.optString("data"));
        userinfo.setInstagram(jo.optString("instagram"));
        userinfo.setResult(jo.optString("result"));
        return Response.success(userinfo);

    }

    @Override
    protected void saveResponseData(Response<UserInfo> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/user/add.json";
    }
}
