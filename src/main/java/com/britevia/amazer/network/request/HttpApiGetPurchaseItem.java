/*
 * Lists the purchasable items for Android. getBody sends only os=android as a form-encoded POST,
 * so the request is the same for every caller. parseResponse maps each element of the "result"
 * array into a PurchaseInfo, in server order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PurchaseInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetPurchaseItem extends HttpApiRequest<ArrayList<PurchaseInfo>> {

    public HttpApiGetPurchaseItem(Context context) {
        super(context);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videobattle.example/purchase/items.json";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The platform is the only input; no user identification is sent with this request.
        params.put("os", "android");
        return new UrlEncodedContent(params);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        return null;
    }

    @Override
    public Response<ArrayList<PurchaseInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJSONRespone(response);
        ArrayList<PurchaseInfo> items = new ArrayList<PurchaseInfo>();
        JSONArray purchaseArray = json.optJSONArray("result");
        // An empty result array gives an empty list; otherwise each element becomes exactly one
        // PurchaseInfo, in index order.
        for (int i = 0; i < purchaseArray.length(); i++) {
            JSONObject purchaseObj = purchaseArray.optJSONObject(i);
            PurchaseInfo info = new PurchaseInfo();
            info.setIdx(purchaseObj.optString("idx"));
            // Both platform prices are stored side by side, and nothing here selects between them.
            info.setIos_price(purchaseObj.optString("ios_price"));
            info.setAos_price(purchaseObj.optString("aos_price"));
            // Every value, including prices and the coin and dia amounts, is read with optString,
            // so numbers arrive in text form and any arithmetic needs parsing first.
            info.setCoin(purchaseObj.optString("coin"));
            info.setAmazing(purchaseObj.optString("amazing"));
            info.setDia(purchaseObj.optString("dia"));
            // status is copied verbatim; no filtering by status happens here, so every listed item
            // is returned.
            info.setStatus(purchaseObj.optString("status"));

            items.add(info);
        }

        return Response.success(items);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<PurchaseInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

}
