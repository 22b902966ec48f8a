/*
 * Posts the details of a completed purchase to the purchase confirm endpoint and returns only the
 * reply's error field. The constructor stores seven strings, and getBody forwards each of them
 * under a form key of the same name. Unlike the other requests here, parseResponse extracts one
 * field rather than returning the whole reply.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiSetPurchaseConfirm extends HttpApiRequest<String> {
    /**
     * These fields are named exactly like the form keys they fill, and each holds one constructor
     * argument without change.
     */
    private String item_idx;
    private String transaction_id;
    private String price;
    private String price_unit;
    private String receipt;
    private String status;
    private String error;


    public HttpApiSetPurchaseConfirm(Context context, String _item_idx, String _transaction_id, String _price, String _price_unit, String _receipt, String _status, String _error){
        super(context);

        this.item_idx = _item_idx;
        this.transaction_id = _transaction_id;
        this.price = _price;
        this.price_unit = _price_unit;
        this.receipt = _receipt;
        this.status = _status;
        this.error = _error;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // All seven values are put in the form unconditionally, including status and error from
        // the client side; nothing is validated or left out here.
        body.put("item_idx", item_idx);
        body.put("transaction_id", transaction_id);
        body.put("price", price);
        body.put("price_unit", price_unit);
        body.put("receipt", receipt);
        body.put("status", status);
        body.put("error", error);

        return new UrlEncodedContent(body);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/purchase/confirm.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        // optString returns "" when the reply has no error key, so an empty success value means no
        // error was reported. The rest of the reply is discarded.
        return Response.success(object.optString("error"));
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
