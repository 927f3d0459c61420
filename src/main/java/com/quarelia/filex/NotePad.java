/*
 * Edits a text file one segment at a time in an Android activity; the file comes either from a
 * content Uri or from a JSON-described item on local, SMB, Dropbox or Google Drive storage.
 * Loading, saving, searching and cache closing each run as an AsyncTask on the thread pool, with
 * this activity as their listener. isBusy treats any non-null load, save or search task field as
 * work in progress and uses it to block navigation. The editor text is compared with
 * currentContent to decide whether to offer a save before leaving or changing segment. Segment
 * index, baseline content and search hits go into the instance-state bundle and are read back on
 * restore, after which onResume, or onConnectResult, loads the remembered segment.
 */
package com.quarelia.filex;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import app.adapters.CharsetPickerDialog;
import app.adapters.SaveConfirmDialog;
import app.factory.FileItemFactory;
import app.files.ui.CloudHelper;
import app.filebrowser.SqliteMasterHelper;
import app.model.FileItem;
import app.task.CacheCloseTask;
import app.task.LoadNoteTask;
import app.task.NoteCharsetDialog;
import app.task.NoteSaveTask;
import app.task.NoteSettingsDialog;
import app.task.SearchTask;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.EditorState;
import app.util.BusyGuard;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import smb.SmbConnection;
import smb.SmbCredentials;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the callback target for every background task it starts and for the connection
 * and charset dialogs, so results come back into the methods of this class.
 */
public class NotePad extends FragmentActivity implements
        NoteSettingsDialog.ConnectListener, NoteCharsetDialog.Listener,
        LoadNoteTask.LoadListener,
        NoteSaveTask.SaveListener,
        SearchTask.SearchListener,
        CacheCloseTask.CacheCloseListener {
    /**
     * Holds the bundle passed to onCreate; onRestoreInstanceState reads this field rather than its
     * own argument.
     */
    public Bundle savedBundle = null;
    /**
     * Set in onCreate only when a local note's id contains the unzip folder path.
     */
    public boolean accountMatched = false;
    public String cloudId;
    /**
     * Defaults to an empty string, so the "SMB" check in onResume is false when the file was
     * opened from a Uri.
     */
    public String storageType = "";
    /**
     * Stays null for SMB when no shared connection exists yet; onResume uses that null to skip the
     * direct load.
     */
    public SmbConnection connection = null;
    /**
     * Shared with LoadNoteTask, NoteSaveTask and CacheCloseTask; the current segment index used
     * for saving and for the restore bundle is read from here.
     */
    public EditorState editorState = new EditorState();
    public FileItem noteFile = null;
    /**
     * Records the finish flag of the last saveNote call.
     */
    public boolean pendingSave = false;
    /**
     * Number of characters the editor's previous and next cursor buttons move the caret per tap.
     */
    public int cursorStep = 100;
    /**
     * Baseline text of the displayed segment; any difference from the editor text counts as
     * unsaved changes.
     */
    public String currentContent = "";
    /**
     * Starts as the platform default charset name and is replaced when a different charset is
     * picked in the settings dialog.
     */
    public String charset = Charset.defaultCharset().name();
    public LoadNoteTask loadTask = null;
    public NoteSaveTask saveTask = null;
    public SearchTask searchTask = null;
    public BusyGuard busyGuard = new BusyGuard();

    /**
     * Starts a CacheCloseTask over editorState with an empty FileItem array as its parameters;
     * bFinish tells the task whether the activity should close afterwards.
     */
    public final void runLoader(boolean bFinish) {
        List<FileItem> folders = new ArrayList<FileItem>();

        CacheCloseTask task = new CacheCloseTask();
        task.listener = this;
        task.cache = editorState;
        task.closeActivity = bFinish;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folders.toArray(new FileItem[folders.size()]));
    }
    /**
     * Closes directly with RESULT_OK and a slide animation only when there is no editor state;
     * otherwise it hands off to runLoader(true).
     */
    public final void finishEditing() {
        if (editorState == null) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);

            return;
        }
        runLoader(true);
    }

    /**
     * Clamps the requested caret position into the text and ignores taps while any task is
     * running. Example: for 50 characters, 120 becomes 49 and -30 becomes 0. For empty text, len -
     * 1 gives -1, which the ternary turns back into 0.
     */
    public final void setCursorPosition(int position) {
        if (isBusy())
            return;
        EditText editText = findViewById(R.id.edtNoteDisplay);
        int len = editText.getText().toString().length();
        if (position < 0)
            position = 0;
        else if (position >= len)
            position = len - 1;
        editText.setSelection(position < 0 ? 0 : position);
    }

    /**
     * Segment to reopen after a restore, or -1 to start at the first segment.
     */
    public int pendingSegment = -1;
    /**
     * Modes come from the bottom bar: 0 is first, 1 next, 2 previous, 3 last. Previous is ignored
     * on segment 0.
     */
    public final void navigateSegment(int mode) {
        if (isBusy())
            return;

        if (mode == 2 && editorState.currentSegment == 0)
            return;

        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
        String currentContent = edtNoteDisplay.getText().toString();
        AppUtils.hideKeyboard(this, edtNoteDisplay);
        // Unsaved edits open a confirmation dialog instead of loading. Choosing save calls
        // saveNote(false), and this method does not load a new segment in that case. Any other
        // choice loads the requested segment and drops the edits.
        if (!this.currentContent.equals(currentContent))  {
            DialogFragment dlgSaveConfirm = new SaveConfirmDialog();

            // The listener is registered under the dialog's request key with this activity as
            // lifecycle owner, so the result arrives only while the activity is at least started.
            String strRKey = SaveConfirmDialog.buildRequestKey();
            this.getSupportFragmentManager().setFragmentResultListener(strRKey, this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String requestKey, Bundle result) {
                    String option = result.getString("strSkyObjOp", "");
                    if (option.equals("OPTION_CONFIRM_SAVE_NOW")) {
                        saveNote(false);
                    }
                    else {
                        try {
                            loadSegment(mode, -1, -1);
                        } catch (Exception ex) {
                            showErrorAndFinish(ex);
                        }
                    }
                }
            });

            // The tag gets the current time cast to int, so repeated dialogs get different tags.
            dlgSaveConfirm.show(this.getSupportFragmentManager(), "dlg_notepad_save_confirm_" + (int)System.currentTimeMillis());

            return;
        }

        try {
            loadSegment(mode, -1, -1);
        } catch (Exception ex) {
            showErrorAndFinish(ex);
            return;
        }
    }

    /**
     * Shows the busy spinner and starts a LoadNoteTask. segment and searchPosInSegment are -1 for
     * plain navigation. Mode 4 is used with an explicit segment when jumping to a search hit or
     * reopening a saved segment.
     */
    public final void loadSegment (int mode, int segment, int searchPosInSegment) {
        findViewById(R.id.progressNotepadScreenBusy).setVisibility(View.VISIBLE);
        List<FileItem> folders = new ArrayList<FileItem>();

        // Assigning loadTask makes isBusy report true while this field is non-null.
        loadTask = new LoadNoteTask();
        loadTask.listener = this;
        loadTask.charset = charset;
        loadTask.mode = mode;
        loadTask.editorState = editorState;
        loadTask.segment = segment;
        loadTask.searchPosInSegment = searchPosInSegment;
        loadTask.fileToOpen = noteFile;
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folders.toArray(new FileItem[folders.size()]));
    }

    /**
     * Saves the editor text of the current segment. finish is stored in pendingSave so the save
     * result can tell whether the activity should close.
     */
    public final void saveNote (boolean finish) {
        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
        String strNewSegmentContent = edtNoteDisplay.getText().toString();
        pendingSave = finish;
        findViewById(R.id.progressNotepadScreenBusy).setVisibility(View.VISIBLE);
        List<FileItem> folders = new ArrayList<FileItem>();

        saveTask = new NoteSaveTask();
        Context context = getApplicationContext();
        saveTask.listener = this;
        saveTask.content = strNewSegmentContent;
        saveTask.context = context;
        saveTask.lineSource = editorState;
        // The current segment index is passed in the lineCount field.
        saveTask.lineCount = editorState.currentSegment;
        saveTask.charset = charset;
        saveTask.target = noteFile;
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folders.toArray(new FileItem[folders.size()]));
    }

    /**
     * Search hits as pairs of segment index and character offset in that segment, in the order the
     * search or the restore produced them.
     */
    public ArrayList<Pair<Integer, Integer>> searchResults = null;
    /**
     * A hit in the displayed segment is selected in place, for the length of the search text. Its
     * index is stored as the result label's tag, and the label shows a one-based count; index 2 of
     * 5 hits shows "3/5". A hit in another segment loads that segment in mode 4, passing the hit
     * index as searchPosInSegment.
     */
    public final void jumpToSearchResult(int currentResult) {
        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
        EditText edtNotePadSearchOptionsText = findViewById(R.id.edtNotePadSearchOptionsText);
        int resSegment = searchResults.get(currentResult).first;
        if (resSegment == editorState.currentSegment) {
            int searchPos = searchResults.get(currentResult).second;
            int len = edtNotePadSearchOptionsText.getText().toString().length();
            edtNoteDisplay.requestFocus();
            edtNoteDisplay.setSelection(searchPos, searchPos + len);
            TextView txtNotepadSearchRes = findViewById(R.id.txtNotepadSearchRes);
            txtNotepadSearchRes.setTag("" + currentResult);
            txtNotepadSearchRes.setText((currentResult + 1) + "/" +
                    searchResults.size());
        }
        else {
            try {
                loadSegment(4, resSegment, currentResult);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void updateTitle(String fileName) {
        // Names longer than the limit keep maxLen - 1 characters. On a phone, "report.txt" becomes
        // "repo".
        int maxLen = AppUtils.isTablet(this.getApplicationContext()) ? 20 : 5;
        String title;
        if (fileName.length() <= maxLen)
            title = fileName;
        else
            title = fileName.substring(0, maxLen - 1);

        TextView txtNotepadTitle = findViewById(R.id.txtNotepadTitle);
        txtNotepadTitle.setText(this.getApplicationContext().getString(R.string.notepad_title) + " " + title);
    }
    /**
     * A null size is read from stored settings. "default" is turned into sp from a new EditText's
     * default pixel size divided by scaledDensity; 42 px at scaledDensity 3.0 gives "14". If that
     * step throws, 12 is used.
     */
    public final void applyFontSize(String fontSize) {
        try {

            if (fontSize == null)
                fontSize = SqliteMasterHelper.getNotePadFontSize(this);
            if (fontSize.equals("default")) {
                try {
                    EditText edtNoteDisplay = new EditText(this);
                    float pix = edtNoteDisplay.getTextSize();
                    DisplayMetrics metrics = this
                            .getApplicationContext().getResources()
                            .getDisplayMetrics();
                    fontSize = (int) (pix / metrics.scaledDensity) + "";
                } catch (Exception exx) {
                    fontSize = "12";
                }
            }

            EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
            // Integer.parseInt throws for a non-numeric stored value, and the outer catch then
            // leaves the current size unchanged.
            edtNoteDisplay.setTextSize(Integer.parseInt(fontSize));
        }
        catch (Exception e) {
        }
    }

    /**
     * Shows the exception's localized message as a long toast, then closes the activity.
     */
    public final void showErrorAndFinish(Exception ex) {
        Toast.makeText(NotePad.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        finish();

    }
    /**
     * Builds a one-line log summary of a saved bundle. As a side effect it overwrites
     * currentContent with the saved baseline, or with "" when that key is missing.
     */
    public final String describeState(Bundle savedInstance) {
        String status = "No savedInstance";
        if (savedInstance != null) {
            int currentSeg = savedInstance.getInt("INS_CURRENT_SEG", 0);
            String editorContent = savedInstance.getString("INS_EDITOR_CONTENT", "");
            currentContent = savedInstance
                    .getString("INS_CURRENT_CONTENT", "");
            String strSearchResult = savedInstance
                    .getString("INS_CURRENT_SEARCH_RES", "");
            int curSearchPos = savedInstance.getInt("INS_CURRENT_SEARCH_POS", -1);

            status = "currentSeg= " + currentSeg + ", currentContent="
                    + currentContent.length() + ", editorContent="
                    + editorContent.length()
                    + ", strSearchResult=" + strSearchResult + ", curSearchPos=" + curSearchPos;
        }

        return status;
    }

    /**
     * Connection callback. On error the activity closes; otherwise the connection is attached to
     * the file and the pending or first segment is loaded, the same way onResume does it.
     */
    @Override
    public final void onConnectResult(String url, SmbConnection connection, SmbCredentials creds, Exception exError) {
        if (exError != null) {
            showErrorAndFinish(exError);

            return;
        }

        if (noteFile != null)
            noteFile.info = connection;
        try {
            loadSegment(
                    pendingSegment == -1 ? 0 : 4,
                    pendingSegment, -1);
        } catch (Exception ex) {
            showErrorAndFinish(ex);
        }
    }

    @Override
    public final void onBackPressed()  {
        // A running load or save is cancelled and the activity closes after a delay, without the
        // unsaved-changes check.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
            finishDelayed();

            return;
        }
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
            finishDelayed();

            return;
        }
        // A running search is only cancelled, and the back handling goes on to the unsaved-changes
        // check.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
            searchTask = null;
        }
        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
        String currentContent = edtNoteDisplay.getText().toString();
        AppUtils.hideKeyboard(this, edtNoteDisplay);
        // With unsaved edits the same confirmation dialog appears. Save calls saveNote(true) so
        // the save result can close the activity; any other choice closes through finishEditing
        // without saving.
        if (!this.currentContent.equals(currentContent)) {
            DialogFragment dlgSaveConfirm = new SaveConfirmDialog();

            String strRKey = SaveConfirmDialog.buildRequestKey();
            this.getSupportFragmentManager().setFragmentResultListener(strRKey, this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String requestKey, Bundle result) {
                    String option = result.getString("strSkyObjOp",
                            "");
                    if (option
                            .equals("OPTION_CONFIRM_SAVE_NOW")) {
                        saveNote(true);
                    } else {
                        finishEditing();
                    }
                }
            });

            dlgSaveConfirm.show(this.getSupportFragmentManager(), "dlg_notepad_save_confirm_" + (int)System.currentTimeMillis());

            return;
        }
        // No edits, so the activity closes after the 500 ms delay in finishDelayed.
        finishDelayed();
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_notepad);
        AppUtils.applyFontIfEnglish((TextView) findViewById(R.id.txtNotepadTitle), getApplicationContext());
        // Kept for onRestoreInstanceState, which runs after onCreate.
        savedBundle = savedInstance;
        // describeState also resets currentContent from the bundle here.
        Log.i("NotePad", "onCreate: savedInstance=" + describeState(savedInstance));
        Uri data = getIntent().getData();
        Bundle extras = getIntent().getExtras();
        // A Uri in the intent takes priority; the extras path needs "currentObj" JSON and, for
        // remote storage, "CLOUD_ID".
        if (data != null) {
            try {
                noteFile = FileItemFactory.fromUri(getApplicationContext(), data);
                updateTitle(noteFile.getName2());
            } catch (Exception ex) {
                showErrorAndFinish(ex);
            }
        } else {
            if (extras == null) {
                showErrorAndFinish(new Exception("error"));

                return;
            }
            // A missing STORAGE_TYPE becomes "Storage", which matches none of the remote branches
            // below.
            storageType = extras.getString("STORAGE_TYPE", "Storage");
            cloudId = extras.getString("CLOUD_ID");

            try {
                noteFile = FileItemFactory
                        .fromJson(new JSONObject(getIntent().getStringExtra("currentObj")));
                noteFile.context = getApplicationContext();
                // The storage type decides what goes into noteFile.info. For SMB it is the shared
                // connection found through the stored credentials for cloudId, and for Dropbox or
                // Drive it is a client built for cloudId.
                if (storageType.equals("SMB")) {
                    ArrayList<SmbCredentials> credentialsList = app.util.SmbHostStore
                            .load(this.getApplicationContext());
                    SmbCredentials credentials = app.util.SmbHostStore.find(cloudId, credentialsList);
                    connection = SuperExploperActivity.getSharedConfig()
                            .getConnection(credentials.connectionKey());
                    // If no shared connection exists, info stays unset and connection stays null,
                    // which sends onResume down its SMB path.
                    if (connection != null)
                        noteFile.info = connection;
                } else if (storageType.equals("DROPBOX")) {
                    noteFile.info =    CloudHelper.createDropboxClient(getApplicationContext(), cloudId);
                } else if (storageType.equals("GDRIVE")) {
                    noteFile.info = drive.DriveClient.buildDriveRef(this, cloudId, this.getString(com.quarelia.filex.R.string.app_name));
                }
            } catch (Exception ex) {
                showErrorAndFinish(ex);
                return;
            }

            updateTitle(noteFile.getName2());
        }
        // A local note whose id contains the app's unzip folder path sets accountMatched.
        if (noteFile != null && noteFile.isLocal()) {
            try {
                String unzipFolder = AppUtils2
                        .getUnzipFolder(this.getApplicationContext()).getFilePath();
                if (unzipFolder != null && noteFile.getId2().contains(unzipFolder))
                    accountMatched = true;
            } catch (Exception ex) {
                showErrorAndFinish(ex);
            }
        }
        final NotePad fileBrowserContext = NotePad.this;
        ImageView llNotePadTopBarSave = findViewById(R.id.llNotePadTopBarSave);
        llNotePadTopBarSave.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The save button is ignored when busyGuard blocks input or any task is
                        // running.
                        if (busyGuard.isBlocked())
                            return;
                        if (fileBrowserContext.isBusy())
                            return;

                        saveNote(false);
                    }
                });

        ImageView imgNotepadTopBarBack = findViewById(R.id.imgNotepadTopBarBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imgNotepadTopBarBack);
        imgNotepadTopBarBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busyGuard.isBlocked())
                    return;

                onBackPressed();
            }
        });

        // The four text buttons move between segments; the image buttons further down move the
        // caret inside the current segment.
        findViewById(R.id.txtBrowseNotePadFirst).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateSegment(0);
                    }
                });
        findViewById(R.id.txtBrowseNotePadPrev).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateSegment(2);
                    }
                });
        findViewById(R.id.txtBrowseNotePadNext).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateSegment(1);
                    }
                });
        findViewById(R.id.txtBrowseNotePadLast).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateSegment(3);
                    }
                });
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), (ImageView)findViewById(R.id.imgNotepadEditorFirst));
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), (ImageView)findViewById(R.id.imgNotepadEditorPrev));
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), (ImageView)findViewById(R.id.imgNotepadEditorNext));
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), (ImageView)findViewById(R.id.imgNotepadEditorLast));
        findViewById(R.id.imgNotepadEditorFirst).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCursorPosition(0);
                    }
                });
        // Moves the caret back by cursorStep from the selection end; setCursorPosition clamps the
        // result at 0.
        findViewById(R.id.imgNotepadEditorPrev).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
                        edtNoteDisplay.requestFocus();
                        int end = edtNoteDisplay.getSelectionEnd();
                        setCursorPosition(end - cursorStep);
                    }
                });
        findViewById(R.id.imgNotepadEditorNext).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
                        edtNoteDisplay.requestFocus();
                        int start = edtNoteDisplay.getSelectionEnd();
                        setCursorPosition(start + cursorStep);
                    }
                });
        // Moves the caret to the last character, or to 0 when the text is empty.
        findViewById(R.id.imgNotepadEditorLast).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
                        setCursorPosition(edtNoteDisplay.getText()
                                .toString().length() - 1);
                    }
                });

        // The settings dialog returns a charset and a font size. A changed charset reloads from
        // the first segment, going through navigateSegment and its unsaved-changes check;
        // otherwise only the font size is applied.
        findViewById(R.id.imgNotepadTopBarSettings).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogFragment dlgNotepadSettings = new CharsetPickerDialog();

                        String strRKey = CharsetPickerDialog.buildRequestKey();
                        NotePad.this.getSupportFragmentManager().setFragmentResultListener(strRKey, NotePad.this, new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(String requestKey, Bundle result) {
                                String strCharSetSelected = result.getString(
                                        "strCharSetSelected", charset);
                                if (!strCharSetSelected.equals(charset)) {
                                    charset = strCharSetSelected;
                                    navigateSegment(0);
                                } else {
                                    String fontSize = result.getString(
                                            "strFontSizeSelected");
                                    applyFontSize(fontSize);
                                }
                            }
                        });

                        dlgNotepadSettings.show(NotePad.this.getSupportFragmentManager(), "dlg_notepad_settings_" + (int)System.currentTimeMillis());
                    }
                });

        // Search popup
        findViewById(R.id.imgNotePadSearchOptionsClear).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((EditText) findViewById(R.id.edtNotePadSearchOptionsText))
                                .setText("");
                        // Clearing the search text also hides the result bar and drops the stored
                        // hits, so the hit navigation buttons do nothing.
                        findViewById(R.id.llNotePadSearchResult).setVisibility(View.INVISIBLE);
                        searchResults = null;
                    }
                });
        findViewById(R.id.imgNotePadSearchOptionsOK).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText edtNotePadSearchOptionsText = findViewById(R.id.edtNotePadSearchOptionsText);
                        // An empty search text starts no task.
                        if (edtNotePadSearchOptionsText.getText().toString().equals(""))
                            return;
                        findViewById(R.id.progressNotepadScreenBusy).setVisibility(View.VISIBLE);
                        List<FileItem> folders = new ArrayList<FileItem>();

                        searchTask = new SearchTask();

                        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);
                        EditText edtNotePadSearchOptionsText1 = findViewById(R.id.edtNotePadSearchOptionsText);
                        // the search works on its own state for the same file and charset
                        EditorState searchState = new EditorState();
                        searchState.cachedContent = null;
                        searchState.file = noteFile;
                        searchState.charset = charset;
                        searchTask.listener = NotePad.this;
                        searchTask.reader = searchState;
                        // The search receives the displayed segment index and its current editor
                        // text, which may include unsaved edits.
                        searchTask.searchLine = editorState.currentSegment;
                        searchTask.currentLine = edtNoteDisplay.getText().toString();
                        searchTask.keyword = edtNotePadSearchOptionsText1.getText().toString();
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folders.toArray(new FileItem[folders.size()]));
                    }
                });

        ((TextView) findViewById(R.id.txtNotepadSearchRes)).setTag("-1");
        // Each hit navigation button reads the current hit index from the result label's tag. When
        // the target index equals the current one, it reloads only if that hit's segment is not
        // the displayed one.
        findViewById(R.id.imgNotepadSearchPrevFirst)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchResults == null)
                            return;
                        if (isBusy())
                            return;
                        int resultPos = Integer
                                .parseInt(((TextView) findViewById(R.id.txtNotepadSearchRes))
                                        .getTag().toString());
                        int segment = searchResults.get(resultPos).first;
                        Log.i("NotePad", "current search pos first=" + resultPos + ", segment=" + segment);
                        // Jumps to the first hit from any later hit.
                        if (resultPos > 0) {
                            jumpToSearchResult(0);
                        } else {
                            if (segment != editorState.currentSegment)
                                jumpToSearchResult(resultPos);
                        }
                    }
                });

        findViewById(R.id.imgNotepadSearchPrev)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchResults == null)
                            return;
                        if (isBusy())
                            return;
                        int resultPos = Integer
                                .parseInt(((TextView) findViewById(R.id.txtNotepadSearchRes))
                                        .getTag().toString());
                        int segment = searchResults.get(resultPos).first;
                        Log.i("NotePad", "current search pos prev=" + resultPos + ", segment=" + segment);
                        // Steps back one hit, stopping at index 0.
                        if (resultPos > 0) {
                            jumpToSearchResult(--resultPos);

                        } else {
                            if (segment != editorState.currentSegment)
                                jumpToSearchResult(resultPos);
                        }
                    }
                });
        findViewById(R.id.imgNotepadSearchNext)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchResults == null)
                            return;
                        if (isBusy())
                            return;
                        int resultPos = Integer
                                .parseInt(((TextView) findViewById(R.id.txtNotepadSearchRes))
                                        .getTag().toString());
                        int segment = searchResults.get(resultPos).first;
                        Log.i("NotePad", "current search pos next=" + resultPos + ", segment=" + segment);
                        // Steps forward one hit, stopping at the last index.
                        if (resultPos < searchResults.size() - 1) {
                            jumpToSearchResult(++resultPos);
                        } else {
                            if (segment != editorState.currentSegment)
                                jumpToSearchResult(resultPos);
                        }

                    }
                });

        findViewById(R.id.imgNotepadSearchNextLast)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchResults == null)
                            return;
                        if (isBusy())
                            return;
                        int resultPos = Integer
                                .parseInt(((TextView) findViewById(R.id.txtNotepadSearchRes))
                                        .getTag().toString());
                        int segment = searchResults.get(resultPos).first;
                        Log.i("NotePad", "current search pos next=" + resultPos + ", segment=" + segment);

                        // Jumps straight to the last hit; with 5 hits that is index 4.
                        if (resultPos < searchResults.size() - 1) {
                            int last = searchResults.size() - 1;
                            jumpToSearchResult(last);

                        } else {
                            if (segment != editorState.currentSegment)
                                jumpToSearchResult(resultPos);
                        }
                    }
                });
        // Applies the stored font size once the views are wired.
        applyFontSize(null);
    }

    /**
     * Returns true without adding any menu items.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstance) {
        super.onRestoreInstanceState(savedInstance);
        Log.i("NotePad", "onRestoreInstanceState: " + describeState(savedInstance));
        if (savedBundle != null) {
            // The saved segment becomes pendingSegment, which the next onResume loads in mode 4.
            pendingSegment = savedBundle.getInt("INS_CURRENT_SEG", 0);
            // The saved editor text is only logged by length; it is not put back into the editor
            // here.
            String editorContent = savedBundle.getString("INS_EDITOR_CONTENT", "");
            currentContent = savedBundle.getString("INS_CURRENT_CONTENT", "");
            Log.i("NotePad", "onRestoreInstanceState: currentSeg=" + pendingSegment +
                    "editorContent length=" + editorContent.length());
            String strSearchResult = savedBundle.getString(
                    "INS_CURRENT_SEARCH_RES", "");
            int currentSearchPos;
            try {
                if (!strSearchResult.equals("")) {
                    findViewById(R.id.llNotePadSearchResult).setVisibility(View.VISIBLE);
                    // Hits are stored as "segment:offset," entries. "0:15,2:40," gives (0,15) and
                    // (2,40), and the empty piece after the last comma is skipped.
                    String[] searchResArray = strSearchResult.split(",");
                    Log.i("NotePad", searchResArray.toString());
                    searchResults = new ArrayList<Pair<Integer, Integer>>();
                    for (String searchRes : searchResArray) {
                        if (searchRes.equals(""))
                            continue;
                        String[] searchPos = searchRes.split(":");
                        searchResults.add(new Pair<Integer, Integer>(Integer.parseInt(searchPos[0]),
                                Integer.parseInt(searchPos[1])));
                    }
                    // Restores the hit index into the label tag and shows it one-based, as
                    // jumpToSearchResult does.
                    currentSearchPos = savedBundle.getInt(
                            "INS_CURRENT_SEARCH_POS", 0);
                    TextView txtNotepadSearchRes = findViewById(R.id.txtNotepadSearchRes);
                    txtNotepadSearchRes.setTag("" + currentSearchPos);
                    txtNotepadSearchRes.setText((currentSearchPos + 1) + "/"
                            + searchResults.size());
                } else
                    findViewById(R.id.llNotePadSearchResult).setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                // A badly formed hit string shows a toast and is logged; hits parsed before the
                // failure stay in the list.
                Toast.makeText(NotePad.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                Log.i("NotePad", String.valueOf(ex.getLocalizedMessage()));
            }

        } else {
            // Without a saved bundle, loading starts at the first segment with no search hits.
            pendingSegment = -1;
            searchResults = null;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // SMB without a connection skips the load here and calls CloudHelper with this activity;
        // onConnectResult is the other path in this class that starts the load.
        if (storageType.equals("SMB") && connection == null) {
            try {
                CloudHelper.uploadToCloud(getApplicationContext(), this, cloudId);
            } catch (Exception ex) {
            }
            return;
        }
        try {
            // -1 loads in mode 0, the first segment; any other value reopens that segment in mode
            // 4.
            loadSegment(
                    pendingSegment == -1 ? 0 : 4,
                    pendingSegment, -1);
        } catch (Exception ex) {
            showErrorAndFinish(ex);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("NotePad", "onSaveInstanceState: " + editorState.currentSegment);

        outState.putInt("INS_CURRENT_SEG", editorState.currentSegment);
        EditText edtNoteDisplay = findViewById(R.id.edtNoteDisplay);

        outState.putString("INS_EDITOR_CONTENT", edtNoteDisplay.getText()
                .toString());
        outState.putString("INS_CURRENT_CONTENT", currentContent);

        if (searchResults != null) {
            String searchRes = "";
            // Each hit is appended as "segment:offset," so the string keeps a trailing comma.
            for (Pair<Integer, Integer> poi : searchResults) {
                searchRes += poi.first + ":" + poi.second + ",";
            }
            outState.putString("INS_CURRENT_SEARCH_RES", searchRes);
            outState.putInt("INS_CURRENT_SEARCH_POS", Integer.parseInt(((TextView) findViewById(R.id.txtNotepadSearchRes))
                    .getTag().toString()));
        }

        // Starts a CacheCloseTask on editorState that does not close the activity.
        runLoader(false);

    }
    /**
     * Any non-null task field counts as busy, whether or not the task has finished or been
     * cancelled.
     */
    public final boolean isBusy() {
        return searchTask != null || saveTask != null || loadTask != null;
    }

    /**
     * Waits 500 ms on the main thread's Handler before finishEditing, which then closes directly
     * or through the cache-close task.
     */
    public final void finishDelayed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishEditing();
                    }
                }, 500);

            }
        });

    }
}
