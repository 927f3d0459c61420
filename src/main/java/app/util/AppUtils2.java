package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.quarelia.filex.R;

import db.a1_2;

import ib.dl;

import billing.d0;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p6.w_2;

import galranex.d1_2;
import galranex.l0_2;

import app.ads.ac2;
import app.ads.bd2;
import app.ads.be2;
import app.ads.bv;
import app.ads.c62;
import app.ads.cy;
import app.ads.d72;
import app.ads.dj0;
import app.ads.dp1;
import app.ads.e02;
import app.ads.e62;
import app.ads.e82;
import app.ads.gz1;
import app.ads.h52;
import app.ads.i72;
import app.ads.ir2;
import app.ads.j1_2;
import app.ads.j40;
import app.ads.j62;
import app.ads.k72;
import app.ads.m42;
import app.ads.n02;
import app.ads.no;
import app.ads.np0;
import app.ads.ob2;
import app.ads.p1_2;
import app.ads.p4_2;
import app.ads.p70;
import app.ads.q12;
import app.ads.q82;
import app.ads.r21;
import app.ads.r62;
import app.ads.r70;
import app.ads.s62;
import app.ads.t92;
import app.ads.u1_2;
import app.ads.u22;
import app.ads.ui;
import app.ads.v62;
import app.ads.wr1;
import app.ads.xj0;
import app.ads.xo;
import app.ads.xz1;
import app.ads.yx;

import app.data.FileItemFactory;
import app.model.FileItem;

public class AppUtils2 implements n6.l_2, dl, t6.p_2, e02, ir2, r70, cy, p70, j62, c62, h52 {

    public static final AppUtils2 primary = new AppUtils2();
    public static final ui dispatcher = new ui(3);
    public static final AppUtils2 secondary = new AppUtils2();
    public static final AppUtils2 tertiary = new AppUtils2();
    public static final AppUtils2 quaternary = new AppUtils2();

    public AppUtils2() {}

    public AppUtils2(Object ignored) {}

    public static RuntimeException wrapException(String message, Throwable cause) {
        RuntimeException re = new RuntimeException(message + ": " + cause.getMessage());
        re.initCause(cause);
        return re;
    }

    /**
     * Only the last path element is created; a missing parent makes mkdir fail and throws.
     */
    public static void createDirectory(String path) {
        File f = new File(path);
        if (!f.exists()) {
            if (!f.mkdir()) {
                throw sneakyThrow(new IOException("Unable to create a directory, insufficient space or permission can result such error."));
            }
        }
    }

    @Override
    public t6.o_2 e(t6.s_2 factory) { return new c6.b_2(); }

    @Override
    public n6.c_2 f(n6.i_2 options) { return n6.c_2.SOURCE; }

    public static long readPcr(o1.u_2 packet, int startOfPacket, int pcrPid) {
        // Long.MIN_VALUE + 1 is the "no timestamp" result for every early return.
        long pesTimecode = -9223372036854775807L;
        packet.J(startOfPacket);
        // Fewer than 5 readable bytes cannot hold the 4-byte header plus the adaptation length
        // byte.
        if (packet.c - packet.b < 5) {
            return pesTimecode;
        }
        int tsPacketHeader = packet.h();
        if ((8388608 & tsPacketHeader) == 0 && ((tsPacketHeader >> 8) & 8191) == pcrPid) {
            // Returns the sentinel unless the error-indicator bit is clear and the 13-bit PID in
            // the header matches pcrPid; bit 0x20 must mark an adaptation field of at least 7
            // bytes with 7 bytes still readable.
            if ((tsPacketHeader & 0x20) == 0 || packet.x() < 7 || packet.c - packet.b < 7) {
                return pesTimecode;
            }
            int pcrFlags = packet.x();
            // Bit 0x10 of the adaptation flags says a PCR field follows; without it the sentinel
            // is returned.
            if ((pcrFlags & 0x10) == 16 ? true : false) {
                byte[] pcrFieldBytes = new byte[6];
                packet.f(pcrFieldBytes, 0, pcrFieldBytes.length);
                // Assembles the 33-bit PCR base from the first 33 bits of the six-byte field; the
                // last 9 bits hold the extension and are dropped.
                return ((pcrFieldBytes[0] & 0xFFL) << 25) | ((pcrFieldBytes[1] & 0xFFL) << 17)
                        | ((pcrFieldBytes[2] & 0xFFL) << 9) | ((pcrFieldBytes[3] & 0xFFL) << 1)
                        | ((pcrFieldBytes[4] & 0xFFL) >> 7);
            }
            return pesTimecode;
        } else {
            return pesTimecode;
        }
    }

    public static Date truncateToSeconds(Date source) {
        Date date = null;
        if (source != null) {
            long timeMs = source.getTime();
            date = new Date(timeMs - timeMs % 1000);
        }
        return date;
    }

    public static String escapeBytes(a1_2 bytes) {
        StringBuilder sb = new StringBuilder(bytes.g());
        for (int i = 0; i < bytes.g(); i++) {
            byte b = bytes.d(i);
            // 34, 39 and 92 are the double quote, single quote and backslash, each escaped with a
            // backslash.
            if (b != 34) {
                if (b != 39) {
                    if (b != 92) {
                        switch (b) {
                            case 7: sb.append("\\a"); break;
                            case 8: sb.append("\\b"); break;
                            case 9: sb.append("\\t"); break;
                            case 10: sb.append("\\n"); break;
                            case 11: sb.append("\\v"); break;
                            case 12: sb.append("\\f"); break;
                            case 13: sb.append("\\r"); break;
                            default:
                                if (b < 32 || b > 126) {
                                    sb.append('\\');
                                    // Non-printable bytes become a three-digit octal escape; for
                                    // example 0x1B gives "\033". The unsigned shift with masks
                                    // keeps negative bytes in range 0..3 for the top digit.
                                    sb.append((char)(((b >>> 6) & 3) + 48));
                                    sb.append((char)(((b >>> 3) & 7) + 48));
                                    sb.append((char)((b & 7) + 48));
                                } else {
                                    sb.append((char)b);
                                }
                        }
                    } else {
                        sb.append("\\\\");
                    }
                } else {
                    sb.append("\\'");
                }
            } else {
                sb.append("\\\"");
            }
        }
        return sb.toString();
    }

    public static String getEffectiveAdUnitId(JSONObject config, String adUnitId, String arrayKey) {
        String str = "";
        if (config != null) {
            JSONArray list = config.optJSONArray(arrayKey);
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    if (object != null) {
                        JSONArray includingList = object.optJSONArray("including");
                        JSONArray excludingList = object.optJSONArray("excluding");
                        // The first entry whose "including" list matches and whose "excluding"
                        // list does not wins; a missing "including" list never matches.
                        if (matchesAnyRegex(includingList, adUnitId) && !matchesAnyRegex(excludingList, adUnitId)) {
                            // An entry that matches but has no "effective_ad_unit_id" yields the
                            // empty string, the same as no match.
                            return object.optString("effective_ad_unit_id", str);
                        }
                    }
                }
            }
        }
        return str;
    }

    public static j40 peekMetadata(j1_2 input, boolean skipFramePredicate) {
        wr1 framePredicate;
        if (skipFramePredicate) {
            framePredicate = null;
        } else {
            int flagsValue = p4_2.a;
            framePredicate = wr1.F;
        }
        u1_2 decoder = new u1_2();
        j40 metadata = decoder.d(input, framePredicate);
        // A result with no entries counts the same as no result.
        if (metadata == null || metadata.m.length == 0) {
            return null;
        }
        return metadata;
    }

    public static p1_2 readSeekTable(dp1 data) {
        data.k(1);
        int size = data.z();
        long position = data.b;
        // Each seek point takes 18 bytes: two 8-byte values read here plus 2 bytes skipped.
        int pointCount = size / 18;
        long[] offsets = new long[pointCount];
        long[] sizes = new long[pointCount];
        for (int index = 0; index < pointCount; index++) {
            long rawDuration = data.E();
            // A first value of -1 ends the table early; both arrays are cut to the points read so
            // far.
            if (rawDuration == -1) {
                offsets = Arrays.copyOf(offsets, index);
                sizes = Arrays.copyOf(sizes, index);
                break;
            }
            offsets[index] = rawDuration;
            sizes[index] = data.E();
            data.k(2);
        }
        // Skips whatever is left of the block so the reader ends exactly size bytes after where
        // the points began, even after an early stop.
        data.k((int) (position + ((long) size) - data.b));
        return new p1_2(offsets, sizes);
    }

    public static boolean matchesAnyRegex(JSONArray patterns, String value) {
        if (patterns == null || value == null) {
            return false;
        }
        String regexString;
        for (int i = 0; i < patterns.length(); i++) {
            regexString = patterns.optString(i);
            try {
                Pattern pattern;
                no no = xo.F9;
                if (((Boolean) s9.r.d.c.a(no)).booleanValue()) {
                    pattern = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
                } else {
                    pattern = Pattern.compile(regexString);
                }
                // lookingAt anchors only at the start, so a pattern matches any value it is a
                // prefix match for, not just the whole value.
                if (pattern.matcher(value).lookingAt()) {
                    return true;
                }
            } catch (PatternSyntaxException patternSyntaxException) {
                r9.s_2.C.g.g(patternSyntaxException, "RtbAdapterMap.hasAtleastOneRegexMatch");
            }
        }
        return false;
    }

    public static Executor wrapExecutor(final Executor executor, final gz1 errorHandler) {
        Objects.requireNonNull(executor);
        // This executor is handed back unwrapped; every other one is wrapped with the error
        // handler.
        if (executor == xz1.INSTANCE) {
            return executor;
        }
        return new n02((Executor) executor, errorHandler);
    }

    public static FileItem createFolderItem(String parentId, String name) {
        try {
            JSONObject jFolder = new JSONObject();
            jFolder.put("type", "SKY_LOCAL_FOLDER");
            jFolder.put("name", name);
            jFolder.put("root_type", "Storage");
            jFolder.put("parent_id", parentId);
            // The id is the parent path joined to the name with a slash.
            jFolder.put("id", parentId + "/" + name);
            return FileItemFactory.fromJson(jFolder);
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static final ng.d_2 createCoroutine(tg.p_2 receiver, Object value, ng.d_2 frame) {
        l0_2.h(receiver, "<this>");
        l0_2.h(frame, "completion");
        ng.d_2 continuation;
        if (receiver instanceof pg.a_2) {
            continuation = ((pg.a_2)receiver).b(value, frame);
        } else {
            ng.f context = frame.getContext();
            // The empty context gets a lighter wrapper that needs no context field.
            continuation = (context == ng.g_2.m) ? (ng.d_2) new og.b_2(frame, (tg.p_2)receiver, value) : (ng.d_2) new og.c_2(frame, context, (tg.p_2)receiver, value);
        }
        return continuation;
    }

    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // listFiles can return null for an unreadable directory, which would throw here.
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        // Children are removed first because a directory must be empty before delete succeeds; the
        // result is ignored.
        file.delete();
    }

    public static int resolveAttrInt(Context context, int attrResId, int defValue) {
        TypedValue attr = kc.b_2.a(context, attrResId);
        return (attr != null) ? attr.data : defValue;
    }

    public static int resolveViewAttr(View view, int attr) {
        return kc.b_2.b(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    public static String getEmulatedStoragePath(Context context) {
        File[] externalDirs = context.getExternalFilesDirs(null);
        for (int i = 0; i < externalDirs.length; i++) {
            // Returns the first app directory on emulated storage, or null if none, which makes
            // getCacheFolder return null.
            if (Environment.isExternalStorageEmulated(externalDirs[i])) {
                return externalDirs[i].getAbsolutePath();
            }
        }
        return null;
    }

    public static FileItem getCacheFolder(Context context) {
        FileItem folder = null;
        try {
            String storageRoot = getEmulatedStoragePath(context);
            if (storageRoot != null) {
                AppUtils2.createDirectory(storageRoot + "/cache");
                folder = AppUtils2.createFolderItem(storageRoot, "cache");
            }
        } catch (Exception ex) {
            // Any failure, including directory creation, is reported as an unmounted-storage error
            // and the original cause is dropped.
            throw sneakyThrow(new Exception("Unable to get external storage path, may be it is not mounted. Wait for a while and retry."));
        }
        return folder;
    }

    public static String getPathAfterRoot(String rootBasedPath) {
        // Drops the leading character and the first path segment; "/root/a/b" gives "a/b", and a
        // path with one segment gives "".
        String pathPart2 = rootBasedPath.substring(1);
        int index = pathPart2.indexOf('/');
        return index >= 0 ? pathPart2.substring(index + 1) : "";
    }

    public static long getTotalBytes(String path) {
        StatFs stat = new StatFs(path);
        return stat.getBlockSizeLong() * stat.getBlockCountLong();
    }

    /**
     * Synchronized so concurrent callers do not race while creating the same directories.
     */
    public static synchronized FileItem getOrCreateFolder(Context context, String folderName) {
        // The folder sits inside a hidden directory named from the app name, under the storage
        // root.
        String trashFolderPath = StorageHelper.getRootPath(context) + "/" + getAppTrashName(context);
        AppUtils2.createDirectory(trashFolderPath);
        AppUtils2.createDirectory(trashFolderPath + "/" + folderName);
        return AppUtils2.createFolderItem(trashFolderPath, folderName);
    }

    public static String getAppTrashName(Context context) {
        return "." + context.getString(R.string.app_name) + "Trash";
    }

    public static final ng.d_2 getIntercepted(ng.d_2 frame) {
        l0_2.h(frame, "<this>");
        pg.c_2 continuationImpl = (pg.c_2)(frame instanceof pg.c_2 ? frame : null);
        if (continuationImpl != null) {
            ng.d_2 intercepted = continuationImpl.o;
            // The intercepted continuation is computed once and cached; without an interceptor the
            // continuation itself is cached.
            if (intercepted == null) {
                ng.f context = continuationImpl.n;
                l0_2.e(context);
                int keyMarker = ng.e_2.d;
                ng.e_2 interceptor = (ng.e_2) context.a(ng.e_2.a_2.m);
                if (interceptor == null || (intercepted = interceptor.x(continuationImpl)) == null) {
                    intercepted = continuationImpl;
                }
                continuationImpl.o = intercepted;
            }
            return intercepted;
        }
        return frame;
    }

    public static boolean isDarkColor(int color) {
        // A colour of 0 is treated as light without any conversion.
        if (color != 0) {
            ThreadLocal threadLocal = i0.a_2.a;
            // A per-thread buffer is reused to avoid allocating on every call.
            double[] xyz = (double[])threadLocal.get();
            if (xyz == null) {
                xyz = new double[3];
                threadLocal.set(xyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (xyz.length == 3) {
                // sRGB to linear RGB, then to CIE XYZ
                double sr = red / 255.0;
                double linearRed = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
                double sg = green / 255.0;
                double linearGreen = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
                double sb = blue / 255.0;
                double linearBlue = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
                xyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
                xyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
                xyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
                // The colour counts as dark when relative luminance Y is above one half, so white,
                // Y = 100, returns true.
                return xyz[1] / 100.0 > 0.5;
            } else {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
        } else {
            return false;
        }
    }

    public static int blendColorAlpha(int main, int sub, float ratio) {
        // The sub colour's alpha is scaled by ratio, so alpha 200 and ratio 0.5 gives 100, before
        // it is composited over main.
        int alpha = Math.round((float) Color.alpha(sub) * ratio);
        return i0.a_2.b(i0.a_2.e(sub, alpha), main);
    }

    @Override
    public Object a(final String transformation, final Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return (provider == null) ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
    }

    @Override
    public Object b_5(final AppUtils2 inPrimitive) throws GeneralSecurityException {
        final u22 aesCmacParams = (u22) inPrimitive;
        return new ob2(((ac2) aesCmacParams.s.n).b(), aesCmacParams.t);
    }

    @Override
    public AppUtils2 c_4(v62 serializedKey) throws GeneralSecurityException {
        r62 serialized = (r62)serializedKey;
        e62 typeInfo = e82.a;
        if (!serialized.a.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesCmacProtoSerialization.parseKey");
        }
        try {
            q82 format = q82.H(serialized.c, bd2.c);
            // Only version 0 keys are accepted; later versions are rejected.
            if (format.E() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            i72 fBuilder = new i72();
            fBuilder.a(format.J().i());
            fBuilder.b(format.I().E());
            fBuilder.c = e82.a(serialized.e);
            k72 params = fBuilder.c();
            d72 kBuilder = new d72();
            kBuilder.a = params;
            kBuilder.b = xj0.c(format.J().d());
            kBuilder.c = serialized.f;
            return kBuilder.a();
        } catch (be2 | IllegalArgumentException ex) {
            throw new GeneralSecurityException("Parsing AesCmacKey failed");
        }
    }

    @Override
    public q12 c(v62 serializedParameters) throws GeneralSecurityException {
        s62 serialized = (s62) serializedParameters;
        e62 typeInfo = m42.a;
        if (!serialized.b.L().equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivProtoSerialization.parseParameters: "
                    .concat(String.valueOf(serialized.b.L())));
        }
        t92 format;
        try {
            format = t92.I(serialized.b.K(), bd2.c);
        } catch (be2 ex) {
            throw new GeneralSecurityException("Parsing AesGcmSivParameters failed: ", ex);
        }
        // Parameters with any version but 0 are rejected.
        if (format.F() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
        }
        d0 pBuilder = new d0();
        pBuilder.b(format.E());
        pBuilder.o = m42.a(serialized.b.J());
        return pBuilder.f();
    }

    @Override
    public boolean d(final Object inObj, final File file, final n6.i_2 options) {
        boolean bool = true;
        final a7.c_2 state = (a7.c_2) ((w_2) inObj).get();
        try {
            ByteBuffer byteBuffer = state.m.a.a.getData().asReadOnlyBuffer();
            i7.a_2.d(byteBuffer, file);
        } catch (IOException e) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            // A write failure is logged only when the tag allows warnings, and it is reported as
            // false rather than thrown.
            bool = false;
        }
        return bool;
    }

    @Override
    public void zzb(final Object inObj) {
        final dj0 adHandler = (dj0) inObj;
        adHandler.i.F0(result -> ((np0) result).g());
    }

    @Override
    public void zza(final Object sessionToClose) {
        String message = "Ending javascript session.";

        d1_2.k(message);
        yx jsSession = (yx)sessionToClose;

        for (AbstractMap.SimpleEntry entry : (HashSet<AbstractMap.SimpleEntry>) jsSession.n) {
            d1_2.k("Unregistering eventhandler: " + ((bv) entry.getValue()).toString());

            jsSession.m.l((String) entry.getKey(), (bv) entry.getValue());
        }
        // Each handler is unregistered before the set is cleared, so none stays attached.
        jsSession.n.clear();
    }

    @Override
    public JSONObject zzb_3(final Object webViewDataObject) throws JSONException {
        r21 webViewData = (r21) webViewDataObject;

        JSONObject json = new JSONObject();
        JSONObject requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();
        no flag = xo.n8;
        // The request URL and body are included only when this flag is on.
        if ((Boolean) s9.r.d.c.a(flag)) {
            requestJson.put("ad_request_url", webViewData.c.f);
            requestJson.put("ad_request_post_body", webViewData.c.c);
        }
        requestJson.put("base_url", webViewData.c.b);
        requestJson.put("signals", webViewData.b);
        responseJson.put("body", webViewData.a.c);
        responseJson.put("headers", s9.p_2.f.a.k(webViewData.a.b));
        responseJson.put("response_code", webViewData.a.a);
        responseJson.put("latency", webViewData.a.d);
        json.put("request", requestJson);
        json.put("response", responseJson);
        json.put("flags", webViewData.c.h);
        return json;
    }

    public static int scrambleHash(int i) {
        // Multiply, rotate by 15 and multiply again spread the input bits across the whole hash.
        return Integer.rotateLeft(i * -862048943, 15) * 461845907;
    }

    public static boolean containsElement(Object[] array, Object obj) {
        int i = array != null ? array.length : 0;
        for (int index = 0; index < i; index++) {
            if (qa.n_2.a(array[index], obj)) {
                // The index is never negative here, so a match always returns true; a null array
                // gives false.
                return index >= 0;
            }
        }
        return false;
    }

    public static FileItem getTrashFolder(Context context) {
        return getOrCreateFolder(context, "Trash");
    }

    public static synchronized FileItem getUnzipFolder(Context context) {
        return getOrCreateFolder(context, "unzip");
    }

    public static synchronized FileItem getZipFolder(Context context) {
        return getOrCreateFolder(context, "zip");
    }

    public static synchronized FileItem getNotepadTmpFolder(Context context) {
        return getOrCreateFolder(context, "notepad_tmps");
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void zza_4() {}

    @Override
    public void zza(Throwable th) {}

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original checked exception is thrown unchanged; the return
        // type only lets callers write "throw".
        throw (T) thrown;
    }
}
