/*
 * Sends HTTP GET and POST requests and packs the status code, body text, error message and
 * response headers into a Response. get and post drive HttpURLConnection directly, while
 * getByOkHttp and postByOkHttp build an OkHttp client with 30-second connect and read timeouts and
 * an optional proxy, clean the URL with parseUrl, add caller headers through appendRequestHeaders
 * and convert the reply in parseFromOkHttpResponse. Nothing is shared between calls: each method
 * opens its own connection or builds its own client. Failures surface differently per method: get
 * prints them and returns a partly filled Response, post throws CliException, and the OkHttp
 * methods return a Response with a made-up status code.
 */
package com.norberen.srl.tools.cli;

import com.norberen.srl.tools.cli.data.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StormRequest {



    /**
     * Reads the whole body line by line into one string, and any exception, including a malformed
     * URL, is only printed, so the returned Response carries just the fields set before the
     * failure.
     */
    public static Response get(String url, Map<String, String> headers, String cookies){
        Response response = new Response();
        StringBuffer responseText = new StringBuffer();
        HttpURLConnection con = null;
        InputStreamReader ins = null;
        BufferedReader br =null;
        try {
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            // Only the exact empty string skips the Cookie header; a null cookie is not equal to
            // "" and is still passed to setRequestProperty.
            if(!"".equals(cookies)){
                con.setRequestProperty("Cookie", cookies);
            }
            if (headers != null && !headers.isEmpty()){
                for (Map.Entry<String,String> entry : headers.entrySet()) {
                    String headerKey = entry.getKey();
                    String headerValue = headers.get(headerKey);
                    con.setRequestProperty(headerKey, headerValue==null?"":headerValue);
                }
            }
            // getResponseCode sends the request, so every request property must be set before this
            // line.
            response.setCode(con.getResponseCode());
            // A 2xx code reads the normal stream; any other code reads the error stream.
            if(response.getCode() >= HttpURLConnection.HTTP_OK && response.getCode() < HttpURLConnection.HTTP_MULT_CHOICE){
                ins = new InputStreamReader(con.getInputStream());

            }
            else{
                ins = new InputStreamReader(con.getErrorStream());
            }
            br = new BufferedReader(ins);
            String inputLine;
            while((inputLine=br.readLine())!=null){
                // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                responseText.append(inputLine);
            }
            response.setData(responseText.toString());

        } catch (Exception e) {
            // The failure is only printed and not reported in the Response, so callers must
            // inspect code and data to notice it.
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the underlying stream, and disconnect then releases
            // the connection.
            try {
                if(br != null){
                    br.close();
                }
                if(con != null){
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Unlike get, I/O failures are rethrown as CliException, and a non-2xx body goes to message
     * instead of data.
     */
    public static Response post(String url, String json, String cookie, Map<String, String> headers){
        Response response = new Response();
        HttpURLConnection con = null;
        InputStreamReader ins = null;
        BufferedReader br =null;
        StringBuffer rsb = new StringBuffer();

        String inputLine;
        try {
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            // Same cookie rule as get: only "" skips the header, null does not.
            if(!"".equals(cookie)){
                con.setRequestProperty("Cookie", cookie);
            }
            if (headers != null && !headers.isEmpty()){
                for (Map.Entry<String,String> entry : headers.entrySet()) {
                    String headerKey = entry.getKey();
                    // Unlike get, a null header value is passed on unchanged instead of being
                    // replaced by an empty string.
                    con.setRequestProperty(headerKey, headers.get(headerKey));
                }
            }
            // The body is written only for a non-empty json string; setDoOutput must precede
            // getOutputStream, and getOutputStream opens the connection, so all headers above have
            // to be set already.
            if(!"".equals(json)){
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("Content-type","application/json");
                con.setRequestProperty("Accept","application/json");
                OutputStreamWriter ow = new OutputStreamWriter(con.getOutputStream());
                ow.write(json);
                // Closing the writer flushes the JSON into the request before the status code is
                // read.
                ow.close();
            }

            // When no body was written, this call is what actually sends the request.
            response.setCode(con.getResponseCode());
            if(response.getCode() >= HttpURLConnection.HTTP_OK && response.getCode() < HttpURLConnection.HTTP_MULT_CHOICE){
                ins = new InputStreamReader(con.getInputStream());
                // Response headers are captured only on a 2xx code.
                extractHeaderMapFromLoginResponse(response, con);
            }
            else{
                ins = new InputStreamReader(con.getErrorStream());
            }

            br = new BufferedReader(ins);
            while((inputLine = br.readLine()) != null){
                // As in get, lines are joined without separators.
                rsb.append(inputLine);
            }
            String responseText = rsb.toString();
            if (response.getCode() >= HttpURLConnection.HTTP_OK && response.getCode() < HttpURLConnection.HTTP_MULT_CHOICE){
                response.setData(responseText);
            } else{
                response.setMessage(responseText);
            }
        } catch (IOException e) {
            // Only IOException is converted; MalformedURLException is an IOException, so a bad URL
            // also ends here.
            throw new CliException(e);
        } finally {
            try {
                if(br != null){
                    br.close();
                }
                if(con != null){
                    con.disconnect();
                }
            } catch (IOException e) {
                // A failure while closing is rethrown as well, and it replaces any exception
                // already leaving the try block.
                throw new CliException(e);
            }
        }
        return response;
    }

    /**
     * Copies each response header name with getHeaderField, which returns only the last value for
     * a name, so a header sent several times, such as multiple Set-Cookie lines, keeps one value;
     * the null key that getHeaderFields uses for the status line is copied as a key too.
     */
    private static void extractHeaderMapFromLoginResponse(Response response, HttpURLConnection con) {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, List<String>> responseHeaders = con.getHeaderFields();
        for (Map.Entry<String,List<String>> entry : responseHeaders.entrySet()) {
            String headerKey = entry.getKey();
            headerMap.put(headerKey, con.getHeaderField(headerKey));
        }
        response.setHeaders(headerMap);
    }


    /**
     * Stores the body text as data in every case and takes headers from the reply. For a non-2xx
     * code the message is the JSON "error" field, or else the code as text: a 401 with body
     * {"error":"bad token"} gives message "bad token", while a 500 with an HTML body or without an
     * "error" field gives message "500".
     */
    private static Response parseFromOkHttpResponse(okhttp3.Response okResponse){
        Response response = new Response();
        response.setCode(okResponse.code());
        try {

            // string() reads the body fully and closes it, so it can be read only once; if reading
            // fails, no headers are set and the fixed message below is used.
            response.setData(okResponse.body().string());
            if(!okResponse.isSuccessful()){
                String errMsg = Integer.toString(response.getCode());
                try {
                    JSONObject errObj = new JSONObject(response.getData());
                    errMsg= errObj.getString("error");
                }catch(JSONException ex){
                    // body is not a JSON error object: keep the status code as message
                }
                response.setMessage(errMsg);
            }

            Map<String, String> headers = new HashMap<>();
            for (String name : okResponse.headers().names()) {
                // header(name) returns the last value for that name, so repeated headers collapse
                // to a single entry.
                headers.put(name, okResponse.header(name));
            }
            response.setHeaders(headers);

        } catch (IOException e) {
            e.printStackTrace();
            response.setMessage("Get Response Error.");
        }

        return response;
    }

    /**
     * Unlike post, the JSON body is sent even when empty, and a failure of the call itself never
     * throws: an unknown host yields code 404 and any other exception yields code 408, each with
     * the error text in both message and data.
     */
    public static Response postByOkHttp(String url, String json, String cookie, Map<String, String> headers, Proxy proxy){

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (proxy != null) {
            clientBuilder = clientBuilder.proxy(proxy);
        }
        // A new client, with its own connection pool, is built for every call.
        OkHttpClient client = clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        HttpUrl urlObj = parseUrl(url);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, json);
        // addHeader appends rather than replaces, so a name also present in the caller's headers,
        // such as Content-type or Cookie, is sent twice.
        Request.Builder reqBuilder = new Request.Builder()
                .url(urlObj)
                .post(body)
                .addHeader("Content-type", "application/json")
                .addHeader("cache-control", "no-cache");
        // Both null and "" skip the Cookie header here, unlike the HttpURLConnection methods.
        if(cookie != null && !"".equals(cookie)){
            reqBuilder.addHeader("Cookie",cookie);
        }

        appendRequestHeaders(headers, reqBuilder);

        okhttp3.Response response = null;
        try {
            response = client.newCall(reqBuilder.build()).execute();
        } catch (UnknownHostException he){
            Response res = new Response() ;
            res.setCode(HttpURLConnection.HTTP_NOT_FOUND);
            String errorMsg = "Unknown host address: " + he.getMessage() + " , please check the url and try again.";
            res.setMessage(errorMsg);
            res.setData(errorMsg);
            return res;
        }
        catch (Exception e) {
            Response res = new Response() ;
            res.setCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            res.setMessage(e.getMessage());
            res.setData(e.getMessage());
            return res;
        }

        // A reply with any status code, including 4xx and 5xx, reaches this line and is converted
        // normally.
        return parseFromOkHttpResponse(response);

    }

    /**
     * Parse the url and remove its empty path segments (from "//" or a trailing "/")
     */
    private static HttpUrl parseUrl(String url) {
        // The input must be an absolute http or https URL, because HttpUrl.parse returns null for
        // anything else.
        HttpUrl urlObj = HttpUrl.parse(url);
        ArrayList<Integer> toRemove = new ArrayList<>();
        for(int i = 0; i < urlObj.pathSegments().size();i++){
            String seg = urlObj.pathSegments().get(i);
            if (seg.trim().equals("")){
                toRemove.add(i);
            }
        }
        HttpUrl.Builder urlBuilder = urlObj.newBuilder();
        // remove from the end so the remaining indices stay valid
        for(int j = toRemove.size() - 1; j >= 0; j--){
            urlBuilder.removePathSegment(toRemove.get(j));
        }

        return urlBuilder.build();
    }

    /**
     * Adjust Request Builder using the headers in Map
     */
    private static void appendRequestHeaders(Map<String, String> headers, Request.Builder reqBuilder) {
        // A null or empty map adds nothing; a null value is sent as "" because OkHttp's addHeader
        // throws on a null value.
        if (headers != null && !headers.isEmpty()){
            for (Map.Entry<String,String> entry : headers.entrySet()) {
                String headerKey = entry.getKey();
                String headerValue = headers.get(headerKey);
                reqBuilder.addHeader(headerKey, headerValue==null?"":headerValue);
            }
        }
    }

    /**
     * Use OkHttp to send a get request
     */
    public static Response getByOkHttp(String url, Map<String, String> headers, String cookies, Map<String, String> queryParams, Proxy proxy){
        // Query parameters are added after the URL is cleaned; addQueryParameter percent-encodes
        // each key and value, and a null value adds the key with no "=value" part.
        HttpUrl urlObj = parseUrl(url);
        HttpUrl.Builder urlBuilder = urlObj.newBuilder();
        if (queryParams != null){
            for(Map.Entry<String,String> entry : queryParams.entrySet()) {
                String key = entry.getKey();
                String value = queryParams.get(key);
                urlBuilder.addQueryParameter(key, value);
            }
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (proxy != null) {
            clientBuilder = clientBuilder.proxy(proxy);
        }
        OkHttpClient client = clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        Request.Builder reqBuilder = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .addHeader("cache-control", "no-cache")
                .addHeader("content-type", "application/json");

        // Null and "" both skip the Cookie header, as in postByOkHttp.
        if(cookies != null && !"".equals(cookies)){
            reqBuilder.addHeader("Cookie",cookies);
        }

        appendRequestHeaders(headers, reqBuilder);

        okhttp3.Response response = null;
        try {
            response = client.newCall(reqBuilder.build()).execute();
        } catch (IOException e) {
            Response res = new Response() ;
            res.setCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            res.setMessage(e.getMessage());
            return res;
        }

        return parseFromOkHttpResponse(response);

    }
    public static void main(String[] args) {
    }
}
