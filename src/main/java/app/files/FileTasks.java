package app.files;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.cardview.widget.CardView$a;

import bh.z_2;

import com.quarelia.filex.R;

import app.util.h_2;
import app.util.AppUtils;
import app.util.r;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jb.h1_2;

import org.json.JSONException;
import org.json.JSONObject;

import app.task.ZipTask;

import app.model.FileItem;
import app.model.ItemLabel;
import app.model.SearchFilter;

import app.factory.FileItemFactory;

import u9.q_2;

import v7.j;

import w9.m_2;

import app.ads.a52;
import app.ads.bd2;
import app.ads.be2;
import app.ads.e62;
import app.ads.g02;
import app.ads.g62;
import app.ads.gv;
import app.ads.gx;
import app.ads.h42;
import app.ads.h52;
import app.ads.h92;
import app.ads.ja2;
import app.ads.jb2;
import app.ads.jo0;
import app.ads.k42;
import app.ads.k70;
import app.ads.ka2;
import app.ads.l70;
import app.ads.m22;
import app.ads.nm1;
import app.ads.q12;
import app.ads.r22;
import app.ads.r62;
import app.ads.re0;
import app.ads.s62;
import app.ads.se0;
import app.ads.v62;
import app.ads.xj0;
import app.ads.yq0;
import app.ads.zi1;

public class FileTasks implements h1_2, jo0, h52, g62 {
    public static final da.d_2 DEFAULT_DELEGATE = new da.d_2();
    public static final int[] FileMgrTheme2 = {R.attr.checked, R.attr.circle_color, R.attr.stroke_color, R.attr.stroke_width};
    public static final gv DUMMY_CALLBACK = new gv(0);
    public static final se0 DUMMY_ONE_SHOT_ACTION = new se0(1);
    public static final FileTasks INSTANCE = new FileTasks();
    public static final yq0 DUMMY_ONE_SHOT_HANDLER = new yq0(1);
    public static final nm1 DUMMY_PAIR_HANDLER = new nm1(2);
    public static final re0 DUMMY_QUAD_HANDLER = new re0(4);
    public static final FileTasks SECOND_INSTANCE = new FileTasks();
    public static final FileTasks THIRD_INSTANCE = new FileTasks();

    /**
     * Writes one item under the prefix str, and a folder recursively with all its children. Entry
     * names are the prefix plus the item name, and folders get a trailing '/', e.g. "docs/" then
     * "docs/a.txt". A cancelled task makes the call return without writing anything.
     */
    public static void addToZip(String str, FileItem fileItem, ZipOutputStream zipOutputStream, ZipTask zipTask) throws IOException, JSONException {
        if (zipTask == null || !zipTask.isCancelled()) {
            String sb2;
            // The branch taken on isDirectory3() true streams content as a file entry, and the
            // other branch writes a folder entry. Any swap of the branches changes which items are
            // recursed into.
            if (fileItem.isFile()) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str);
                sb3.append(fileItem.getName2());
                sb2 = sb3.toString();
                zipOutputStream.putNextEntry(new ZipEntry(sb2));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileItem.openContentStream());
                // The cancel flag is checked after every buffer read, so cancelling stops a large
                // file within one 8024-byte chunk. Cancelling mid-file throws, and that lets the
                // caller discard the partial archive.
                byte[] bArr = new byte[8024];
                while (true) {
                    int read = bufferedInputStream.read(bArr);
                    if (-1 != read) {
                        if (zipTask == null || !zipTask.isCancelled()) {
                            zipOutputStream.write(bArr, 0, read);
                        } else {
                            throw new IOException("Operation cancelled");
                        }
                    } else {
                        break;
                    }
                }
                // Both streams are closed only on normal completion. On an exception they are left
                // for the caller to handle.
                bufferedInputStream.close();
                zipOutputStream.closeEntry();
                return;
            }
            StringBuilder sb4 = new StringBuilder();
            sb4.append(str);
            sb4.append(fileItem.getName2());
            sb4.append("/");
            sb2 = sb4.toString();
            // The folder entry is written and closed before its children, so each folder precedes
            // its contents in the archive.
            zipOutputStream.putNextEntry(new ZipEntry(sb2));
            zipOutputStream.closeEntry();
            // Children are added oldest first, which fixes the order of entries in the archive.
            List filterChildren = fileItem.filterChildren(new SearchFilter(), true, "SORT_BY_DATE_ASC");
            for (int i = 0; i < filterChildren.size(); i++) {
                addToZip(sb2, (FileItem) filterChildren.get(i), zipOutputStream, zipTask);
            }
        }
    }

    /**
     * Creates or resolves each segment of a zip entry path under fileItem and returns the last
     * item. Any ".." segment is rejected before anything is created, so an entry cannot climb
     * above the target folder.
     */
    public static FileItem ensureFolderPath(String str, FileItem fileItem) throws IOException, JSONException, j {
        String[] split = str.split("/");
        for (String segment : split) {
            if (segment.equals("..")) {
                throw new IOException("Invalid entry name: " + str);
            }
        }
        int i = 0;
        FileItem fileItem2 = fileItem;
        while (i < split.length) {
            JSONObject jSONObject = new JSONObject();
            // Intermediate segments and names ending in '/' take the parent's folder type. Only
            // the final segment of a file name gets a file type.
            jSONObject.put("type", (str.endsWith("/") || i < split.length - 1) ? fileItem2.getType() : FileItemFactory.fileTypeFor(fileItem2));
            jSONObject.put("name", split[i]);
            jSONObject.put("parent_id", fileItem2.getId2());
            jSONObject.put("auth_id", fileItem2.getAuthId());
            FileItem created = FileItemFactory.fromJson(jSONObject);
            created.info = fileItem2.info;
            created.context = fileItem2.context;
            FileItem parent = created.getParent();
            // An already existing item is reused, and a missing one is created through resolve().
            if (parent == null) {
                parent = created.resolve();
            }
            if (i == split.length - 1) {
                return parent;
            }
            i++;
            fileItem2 = parent;
        }
        // Reached only when split is empty, and then it returns the starting folder.
        return fileItem2;
    }

    /**
     * Builds the root item for a storage kind given in str. The meaning of str2 and str3 differs
     * by branch: a path, a tree URI, or a remote id. An unknown kind still builds an item from
     * JSON that holds only root_type.
     */
    public static FileItem createRootFolder(String str, String str2, String str3, ItemLabel itemLabel, Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("root_type", str);
            if (str.equals("Storage")) {
                jSONObject.put("root_name", "Storage");
                jSONObject.put("type", "SKY_LOCAL_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", AppUtils.getParentPath(str3));
                jSONObject.put("id", str3);
            } else if (str.equals("SDCardO") || str.equals("USBO") || str.equals("ODDO")) {
                if (str.equals("SDCardO")) {
                    jSONObject.put("root_name", "SDCARD");
                    jSONObject.put("type", "SDCardO");
                } else if (str.equals("USBO")) {
                    jSONObject.put("root_name", "USB");
                    jSONObject.put("type", "USBO");
                } else if (str.equals("ODDO")) {
                    jSONObject.put("root_name", "CD");
                    jSONObject.put("type", "ODDO");
                }
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", AppUtils.getParentPath(str3));
                jSONObject.put("id", str3);
            } else if (str.equals("SDCardDoc") || str.equals("USBDoc") || str.equals("ODDDoc")) {
                String str5 = "SDCARD";
                // The root name is the last segment of the decoded tree URI, without a trailing ':'
                String decode = Uri.decode(str2);
                int lastIndexOf = decode.lastIndexOf(File.separator);
                if (lastIndexOf >= 0) {
                    String substring = decode.substring(lastIndexOf + 1);
                    if (substring.endsWith(":")) {
                        substring = substring.substring(0, substring.length() - 1);
                    }
                    str5 = substring;
                }
                jSONObject.put("root_name", str5);
                if (str.equals("SDCardDoc")) {
                    jSONObject.put("type", "SDCardDoc");
                } else if (str.equals("USBDoc")) {
                    jSONObject.put("type", "USBDoc");
                } else if (str.equals("ODDDoc")) {
                    jSONObject.put("type", "ODDDoc");
                }
                z0.a_2 rootDocument = z0.a_2.d(context, Uri.parse(str2));
                z0.a_2 document = z0.a_2.d(context, Uri.parse(str3));
                jSONObject.put("name", document.e());
                Uri rootUri = ((z0.c_2) rootDocument).c;
                z0.c_2 treeDocument = (z0.c_2) document;
                // The document must point at the tree root itself, and anything else throws. The
                // id and the parent id are both that root URI.
                if (rootUri.equals(treeDocument.c)) {
                    jSONObject.put("parent_id", treeDocument.c.toString());
                    jSONObject.put("id", treeDocument.c.toString());
                } else {
                    throw null;
                }
            } else if (str.equals("SMB")) {
                jSONObject.put("root_name", "Smb");
                jSONObject.put("type", "SKY_SMB_FOLDER2");
                jSONObject.put("name", "/");
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
                jSONObject.put("auth_id", itemLabel.getLabel());
            } else if (str.equals("GDRIVE")) {
                jSONObject.put("root_name", "GDrive");
                jSONObject.put("type", "GOOGLEDRIVE_FOLDER");
                jSONObject.put("name", "/");
                jSONObject.put("file_path_parent", "/");
                jSONObject.put("file_path", "/");
                // The "/" path maps to the special id "root" for both the parent and the item.
                if (str2.equals("/")) {
                    jSONObject.put("parent_id", "root");
                } else {
                    jSONObject.put("parent_id", str2);
                }
                if (str3.equals("/")) {
                    jSONObject.put("id", "root");
                } else {
                    jSONObject.put("id", str3);
                }
            } else if (str.equals("DROPBOX")) {
                jSONObject.put("root_name", "DropBox");
                jSONObject.put("type", "DROPBOX_FOLDER");
                jSONObject.put("name", "/");
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
                jSONObject.put("auth_id", itemLabel.getLabel());
            } else if (str.equals("RECYCLE BIN")) {
                jSONObject.put("root_name", "Recycle Bin");
                jSONObject.put("type", "SKY_LOCAL_RECYCLE_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            } else if (str.equals("ZIP")) {
                jSONObject.put("root_name", "UnZip");
                jSONObject.put("type", "SKY_LOCAL_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            } else if (str.equals("DOWNLOADS")) {
                jSONObject.put("root_name", "Downloads");
                jSONObject.put("type", "SKY_LOCAL_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            } else if (str.equals("VAULT")) {
                jSONObject.put("root_name", "Vault");
                if (new File(str3).isDirectory()) {
                    jSONObject.put("type", "SKY_LOCAL_VAULT_FOLDER");
                } else {
                    jSONObject.put("type", "LOCAL_VAULT_FILE");
                }
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", AppUtils.getParentPath(str3));
                // This parent_id overwrites the one just put from the path, so str2 wins.
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            }
            FileItem item = FileItemFactory.fromJson(jSONObject);
            item.info = itemLabel;
            String str7 = "";
            // Auth id falls back to the empty string when no label is given.
            if (itemLabel != null) {
                str7 = itemLabel.getLabel();
            }
            item.setAuthId(str7);
            item.context = context;
            item.setRootPath(str2);
            item.setRootType(str);
            return item;
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so the method declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * The evaluator class must have a public constructor taking one float. Any failure to build it
     * is fatal and throws an Error.
     */
    public static ValueAnimator applyEasing(k7.b_2 easing, float f, ValueAnimator valueAnimator) {
        k7.a_2 evaluator;
        try {
            evaluator = (k7.a_2) easing.m.getConstructor(new Class[]{Float.TYPE}).newInstance(new Object[]{Float.valueOf(f)});
        } catch (Exception e) {
            e.printStackTrace();
            throw new Error("Can not init easingMethod instance");
        }
        valueAnimator.setEvaluator(evaluator);
        return valueAnimator;
    }

    /**
     * Extracts every entry of the zip in fileItem into fileItem2 and returns the created file
     * items. Folder entries are created but not returned.
     */
    public static ArrayList unzipEntries(FileItem fileItem, FileItem fileItem2) throws IOException, JSONException, j {
        InputStream inputStream = null;
        ArrayList arrayList = new ArrayList();
        try {
            inputStream = fileItem.openContentStream();
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    FileItem ensureFolderPath = ensureFolderPath(nextEntry.toString(), fileItem2);
                    if (!nextEntry.toString().endsWith("/")) {
                        OutputStream openOutputStream2 = ensureFolderPath.openOutputStream2();
                        try {
                            // The zip stream is not closed after each entry, so every copy
                            // continues from the current entry.
                            z_2.h(zipInputStream, openOutputStream2);
                            openOutputStream2.close();
                        } catch (Exception e) {
                            if (openOutputStream2 != null) {
                                openOutputStream2.close();
                            }
                            throw e;
                        }
                        arrayList.add(ensureFolderPath);
                    }
                } else {
                    zipInputStream.close();
                    return arrayList;
                }
            }
        } catch (Exception e2) {
            // On failure only the raw input stream is closed, and the exception is rethrown to the
            // caller.
            if (inputStream != null) {
                inputStream.close();
            }
            throw e2;
        }
    }

    /**
     * Writes all items into a new archive at fileItem. A null task means the work cannot be
     * cancelled. On any failure, including cancellation during copying, the partial output is
     * deleted before rethrowing.
     */
    public static void zipEntries(ArrayList arrayList, FileItem fileItem, ZipTask zipTask) throws Exception {
        OutputStream openOutputStream2 = null;
        try {
            if (zipTask == null) {
                openOutputStream2 = fileItem.openOutputStream2();
                ZipOutputStream zipOutputStream = new ZipOutputStream(openOutputStream2);
                for (int i = 0; i < arrayList.size(); i++) {
                    addToZip("", (FileItem) arrayList.get(i), zipOutputStream, zipTask);
                }
                zipOutputStream.close();
                openOutputStream2.close();
                return;
            }
            // A task cancelled before start returns without creating or deleting the output.
            if (zipTask.isCancelled()) {
                return;
            }

            openOutputStream2 = fileItem.openOutputStream2();
            ZipOutputStream zipOutputStream = new ZipOutputStream(openOutputStream2);
            for (int i = 0; i < arrayList.size(); i++) {
                addToZip("", (FileItem) arrayList.get(i), zipOutputStream, zipTask);
            }
            zipOutputStream.close();
            openOutputStream2.close();
        } catch (Exception e) {
            if (openOutputStream2 != null) {
                openOutputStream2.close();
            }
            fileItem.delete2();
            throw e;
        }
    }

    @Override
    public void zza(Object o) {
        ((q_2) o).i3();
    }

    /**
     * Calls zi1 on the current listener if one is set. Remote and null-pointer failures are logged
     * and swallowed, so a missing or broken listener never reaches the caller.
     */
    public static void notifyListener(AtomicReference atomicReference, zi1 zi1) {
        Object obj = atomicReference.get();
        if (obj != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                zi1.zza(obj);
            } catch (RemoteException e) {
                m_2.i("#007 Could not call remote method.", e);
            } catch (NullPointerException e2) {
                m_2.h("NullPointerException occurs when invoking a method from a delegating listener.", e2);
            }
        }
    }

    /**
     * Appends the items separated by separator without a trailing one, and an empty iterable
     * leaves the builder unchanged. A StringBuilder never throws IOException, hence the
     * AssertionError.
     */
    public static final StringBuilder joinTo(StringBuilder builder, Iterable iterable, String separator) {
        Iterator iterator = iterable.iterator();
        try {
            if (iterator.hasNext()) {
                Object first = iterator.next();
                ((Appendable) builder).append(first instanceof CharSequence ? (CharSequence) first : first.toString());
                while (iterator.hasNext()) {
                    ((Appendable) builder).append((CharSequence) separator);
                    Object next = iterator.next();
                    ((Appendable) builder).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                }
            }
            return builder;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The script calls a no-op when the receiver function is absent on the page. Event is inserted
     * inside quotes unescaped.
     */
    public static void dispatchAfmaEvent(gx view, String event, JSONObject data) {
        StringBuilder builder = new StringBuilder("(window.AFMA_ReceiveMessage || function() {})('");
        builder.append(event).append("',").append(data.toString()).append(");");
        m_2.b("Dispatching AFMA event: ".concat(builder.toString()));
        view.a(builder.toString());
    }

    public static String checkNotEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException();
        }
        return str;
    }

    public static void callJsFunction(gx view, String function, String args) {
        // Builds "function(args);", with args inserted verbatim.
        view.a(function + "(" + args + ");");
    }

    @Override
    public r c_4(v62 v62) throws GeneralSecurityException {
        r62 r62 = (r62) v62;
        e62 e62 = k42.a_5;
        // Accepts only the AES-EAX type URL and version 0. Parse failures are reported as
        // GeneralSecurityException.
        if (r62.a.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
            try {
                if (false) {
                    throw (be2) null;
                }
                h92 r7 = h92.H(r62.c, bd2.c);
                if (r7.E() == 0) {
                    h_2 builder = new h_2((ag.a_2) null);
                    builder.f(r7.J().i());
                    builder.d(r7.I().E());
                    builder.g();
                    builder.p = k42.a(r62.e);
                    r22 i = builder.i();
                    m22 m22 = new m22();
                    m22.a = i;
                    m22.b = xj0.c(r7.J().d());
                    m22.c = r62.f;
                    return m22.a();
                }
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            } catch (be2 unused) {
                throw new GeneralSecurityException("Parsing AesEaxcKey failed");
            }
        } else {
            throw new IllegalArgumentException("Wrong type URL in call to AesEaxProtoSerialization.parseKey");
        }
    }

    @Override
    public v62 e(q12 q12) throws GeneralSecurityException {
        h42 h42 = (h42) q12;
        e62 e62 = a52.a_5;
        ja2 keyBuilder = ka2.E();
        keyBuilder.o("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");
        keyBuilder.p(jb2.G().a());
        keyBuilder.n(a52.b(h42.a));
        return s62.b((ka2) keyBuilder.k());
    }

    public s.b_2 getCardState(s.a_2 delegate) {
        return (s.b_2) ((CardView$a) delegate).a;
    }

    public float getCardElevation(s.a_2 delegate) {
        return getCardState(delegate).e;
    }

    public float getCardRadius(s.a_2 delegate) {
        return getCardState(delegate).a;
    }

    /**
     * The card state is updated and redrawn only when elevation or a padding flag changed. Padding
     * is then recomputed every time and is zero unless compat padding is on.
     */
    public void updateCardElevation(s.a_2 delegate, float f) {
        s.b_2 cardState = getCardState(delegate);
        CardView$a cardDelegate = (CardView$a) delegate;
        boolean useCompatPadding = cardDelegate.this$0.getUseCompatPadding();
        boolean preventCornerOverlap = cardDelegate.a();
        if (f != cardState.e || cardState.f != useCompatPadding || cardState.g != preventCornerOverlap) {
            cardState.e = f;
            cardState.f = useCompatPadding;
            cardState.g = preventCornerOverlap;
            cardState.c(null);
            cardState.invalidateSelf();
        }
        if (!cardDelegate.this$0.getUseCompatPadding()) {
            cardDelegate.b(0, 0, 0, 0);
            return;
        }
        float elevation = getCardElevation(delegate);
        float radius = getCardRadius(delegate);
        // Padding is rounded up so the shadow is never clipped.
        int horizontal = (int) Math.ceil((double) s.c_2.a(elevation, radius, cardDelegate.a()));
        int vertical = (int) Math.ceil((double) s.c_2.b(elevation, radius, cardDelegate.a()));
        cardDelegate.b(horizontal, vertical, horizontal, vertical);
    }

    public static void checkState(boolean z) {
        if (!z) {
            throw new IllegalStateException();
        }
    }

    public static int checkIndex(int i, int i2) {
        // Valid range is 0 inclusive to i2 exclusive.
        if (i < 0 || i >= i2) {
            throw new IndexOutOfBoundsException();
        }
        return i;
    }

    public static String childPath(File file, String str) {
        return new File(file, str).getPath();
    }

    public static void bindName(qd.b_2 target, String str) {
        g02.c0(target, new l70(str, 0), k70.f);
    }

    public static Object requireNonNullValue(Object obj) {
        if (obj == null) {
            throw new IllegalStateException();
        }
        return obj;
    }

    public static void bindNamed(qd.b_2 target, String str) {
        g02.c0(target, new e8.c_2(str, 8), k70.f);
    }

    public static Object requireNonNullProvided(Object obj) {
        Objects.requireNonNull(obj, "Cannot return null from a non-@Nullable @Provides method");
        return obj;
    }

    public static void checkSet(Object obj, Class cls) {
        if (obj == null) {
            throw new IllegalStateException(String.valueOf(String.valueOf(cls.getCanonicalName())).concat(" must be set"));
        }
    }

    public static void checkArgument(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean z, Object obj) {
        if (!z) {
            throw new IllegalArgumentException((String) obj);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
