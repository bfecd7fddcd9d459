/*
 * Builds the binary entity for an HTTP request: a fixed header followed by a JSON body. The body
 * holds device parameters and then any subclass fields, and is then transformed by the chosen
 * encryptMethod. getEntity calls buildEntityBytes, which calls buildBody; buildBody calls
 * addCommonParams, then the addParams hook, then encrypt, and the header is written around the
 * result. Set encryptMethod and act before getEntity, because each call rebuilds everything from
 * the current state. The body carries a random field, so each build, including the one toString
 * makes, gives different bytes.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpRequest {
    /**
     * Held weakly, so the request does not keep the Context alive. If the Context is collected,
     * get() returns null, and that null is passed to DeviceInfo and NetworkUtils.
     */
    protected WeakReference<Context> contextRef;
    private short version = 1000;
    private byte encryptMethod = 0;
    private short act = 1;
    /**
     * Always 23 zero bytes, written as the last header field.
     */
    private byte[] reserved = new byte[23];
    private List<Header> headers;

    public BaseHttpRequest(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public byte getEncryptMethod() {
        return this.encryptMethod;
    }

    public void setEncryptMethod(byte encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    public void setAct(short act) {
        this.act = act;
    }

    /**
     * Created on first use; callers get the live list and add to it directly.
     */
    public List<Header> getHeaders() {
        if (null == this.headers) {
            this.headers = new ArrayList<Header>();
        }

        return this.headers;
    }

    /**
     * A new array is built on every call, so all parameters, including the random one, are
     * generated again each time.
     */
    public HttpEntity getEntity() {
        return new ByteArrayEntity(buildEntityBytes());
    }

    /**
     * Common fields go in first and subclass fields second, so a subclass that puts an existing
     * key replaces the common value. A JSONException stops the filling at that point, but the
     * partly filled object is still encoded and sent. getBytes uses the platform default charset.
     */
    protected byte[] buildBody() {
        JSONObject parameters = new JSONObject();

        try {
            addCommonParams(parameters);
            addParams(parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("buildBody", "parameters=" + parameters.toString());
        return encrypt(parameters.toString().getBytes());
    }

    /**
     * Hook for subclasses; AppIdHttpRequest adds app_id here. It is empty in this class, so only
     * the common fields are sent.
     */
    protected void addParams(JSONObject parameters) throws JSONException {
    }

    private void addCommonParams(JSONObject parameters) throws JSONException {
        // Runs before any put, so it logs the object as it was passed in, which is empty when
        // called from buildBody.
        Logger.debug("BaseHttpRequest", "parameters=" + parameters.toString());
        parameters.put("secret_id", AppConfig.getInstance().secretId);
        parameters.put("imei", DeviceInfo.getImei(this.contextRef.get()));
        parameters.put("os", 4);
        parameters.put("model", Build.MODEL);
        parameters.put("version", Build.VERSION.RELEASE);
        parameters.put("network", NetworkUtils.getNetworkType(this.contextRef.get()));
        // 1 only when Build.MODEL is exactly "sdk", otherwise 2.
        parameters.put("simulator", Build.MODEL.equals("sdk") ? 1 : 2);
        // 32 random characters, so two bodies built from the same state never match byte for byte.
        parameters.put("interference", RandomStringGenerator.randomString(32));
    }

    /**
     * Header layout, in order: version (2 bytes), encryptMethod (1), act (2), body length (4), the
     * AppConfig session id, then the 23 reserved bytes. DataOutputStream writes these big-endian.
     */
    private byte[] buildEntityBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // The body is built first because the header needs its length. That length counts the
        // bytes after encrypt, not the JSON text; with method 2, for example, it is the length of
        // the Base64 text.
        byte[] requestBody = this.buildBody();

        try {
            dos.writeShort(this.version);
            dos.write(this.encryptMethod);
            Logger.debug("BaseHttpRequest", "ACT=" + this.act);
            dos.writeShort(this.act);
            dos.writeInt(requestBody.length);
            Logger.debug("BaseHttpRequest", "requestBody.length=" + requestBody.length);
            // The session id bytes are written as they are, with no length before them.
            dos.write(AppConfig.getInstance().sessionId);
            dos.write(this.reserved);
            dos.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Closing the DataOutputStream also closes baos, which has no effect on a
                // ByteArrayOutputStream, so toByteArray still works below.
                dos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        // The header bytes come first, then the body.
        return this.concat(baos.toByteArray(), requestBody);
    }

    /**
     * Returns a followed by b. If either is null, it returns a single zero byte instead.
     */
    private byte[] concat(byte[] a, byte[] b) {
        if (null != a && null != b) {
            int len = a.length + b.length;
            ByteArrayBuffer buffer = new ByteArrayBuffer(len);
            buffer.append(a, 0, a.length);
            buffer.append(b, 0, b.length);
            return buffer.toByteArray();
        } else {
            return new byte[1];
        }
    }

    /**
     * 1 is gzip, 2 is encrypt then Base64, 3 is gzip then encrypt with no Base64, 4 is RSA. Any
     * other value sends the data as is. If a step throws, an empty body is returned, so no
     * plaintext goes out under the requested method.
     */
    private byte[] encrypt(byte[] data) {
        byte[] result = new byte[0];
        switch (this.getEncryptMethod()) {
            case 1:
                try {
                    result = GzipUtils.compress(data);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    result = Base64Utils.encode(CryptoUtils.encrypt(data)).getBytes();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try {
                    result = CryptoUtils.encrypt(GzipUtils.compress(data));
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                try {
                    result = RsaUtil.encrypt(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                // encryptMethod starts at 0, so a new request sends the JSON text unchanged unless
                // a method is set.
                result = data;
        }

        return result;
    }

    @Override
    public String toString() {
        // Builds the header and body again instead of reusing getEntity's bytes. buildBody runs
        // anew, so the body shown has a fresh random value and differs from any body already sent.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] bytes = this.buildBody();

        try {
            dos.writeShort(this.version);
            dos.write(this.encryptMethod);
            dos.writeShort(this.act);
            dos.writeInt(bytes.length);
            dos.write(AppConfig.getInstance().sessionId);
            dos.write(this.reserved);
            dos.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                dos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        byte[] headerBytes = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(headerBytes);
        DataInputStream dis = new DataInputStream(bais);
        StringBuffer sb = new StringBuffer();

        try {
            // Fields are read back in the order they were written. session and reserve are each
            // read as one unsigned byte, not as whole fields. The body is turned into a String as
            // is, so an encrypted body shows as raw bytes.
            sb.append("version=").append(dis.readShort()).append(";").append("encryptMethod=").append(dis.read())
                    .append(";").append("act=").append(dis.readShort()).append(";").append("length=")
                    .append(dis.readInt()).append(";").append("session=").append(dis.read()).append(";")
                    .append("reserve=").append(dis.read()).append(";").append("body=").append(new String(bytes));
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        return sb.toString();
    }
}
