/*
 * Asks for a name in a dialog that fills the window with a transparent background and is anchored
 * bottom-right, then creates an SQLite database under the static currentDir. currentDir and
 * newDbName are static and shared by every instance, so the caller sets currentDir before showing
 * the dialog. On each click the name is joined to the directory, an existing path blocks creation,
 * and otherwise SQLiteDatabase opens or creates the file, with foreign keys turned on when the
 * setting is enabled, after which it is closed. Success shows a check mark and posts
 * HideKeyboardTask 1.2 s later; failure toasts the error.
 */
package app.filebrowser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;

import java.util.ArrayList;
import java.util.Objects;

// "New Database" dialog — asks the user for a name and creates the database
// in the current directory.
public class NewDatabaseDialog extends DialogFragment
{
    /**
     * Target directory, set by the caller. The value "/" is handled separately when building the
     * path.
     */
    public static String currentDir = "";
    /**
     * Overwritten with the typed name on every click, inside the empty-name check.
     */
    public static String newDbName = "";

    public EditText 	nameInput 	= null;
    public CardView 	createButton = null;
    /**
     * Set to null after a successful attempt, or to the exception's message after a failed one.
     */
    public String    	errorMessage = null;

    /**
     * Holds the title, path, name field and create card views in that order after inflation.
     */
    public ArrayList views = new ArrayList();
    public FilesActivity activity = null;

    public NewDatabaseDialog() {}

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_newdb, container);

        this.createButton = (CardView) view.findViewById(R.id.cardNewDBCreate);
        this.nameInput = (EditText) view.findViewById(R.id.edtNewDBName);

        this.getDialog().getWindow().setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT);
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // "Create" button click handler
        this.createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                View rootView = view.getRootView();
                // An empty name only shows a toast, and the dialog stays open for another try.
                if (rootView != null && (newDbName = NewDatabaseDialog.this.nameInput.getText().toString()).isEmpty()) {
                    Toast.makeText(rootView.getContext(), "Empty database name!", Toast.LENGTH_LONG).show();
                } else {
                    DatabaseManager databaseManager = new DatabaseManager(rootView.getContext());
                    String storage;
                    // Example: currentDir "/" and name "a.db" give "/a.db"; "/sdcard" gives
                    // "/sdcard/a.db".
                    if (NewDatabaseDialog.currentDir == "/") {
                        storage = "/" + NewDatabaseDialog.newDbName;
                    } else {
                        storage = NewDatabaseDialog.currentDir + "/" + NewDatabaseDialog.newDbName;
                    }

                    // Any existing file or directory at that path blocks creation, and the dialog
                    // stays open.
                    if (new java.io.File(storage).exists()) {
                        Toast.makeText(rootView.getContext(), "A file " + storage + " or database already exists!. Please provide a new  name.", Toast.LENGTH_LONG).show();
                    } else {
                        boolean isFkEnabled = SqliteMasterHelper.isFcEnabled(NewDatabaseDialog.this.getActivity());
                        String exceptionMsg = null;
                        // Cleared first, so a failed open leaves no database on the manager.
                        databaseManager.database = null;

                        try {
                            DatabaseManager.OpenHelper openHelper = databaseManager.helper;
                            Objects.requireNonNull(openHelper);
                            SQLiteDatabase database;
                            try {
                                // openOrCreateDatabase creates the file when it is absent. A
                                // rethrown SQLiteException, like any other Throwable, lands in the
                                // outer catch and becomes exceptionMsg.
                                database = SQLiteDatabase.openOrCreateDatabase(storage, null);
                                openHelper.database = database;
                            } catch (SQLiteException e) {
                                throw e;
                            }

                            // The same handle is stored on both the helper and the manager, and
                            // the path is recorded only after a successful open.
                            databaseManager.database = database;
                            if (isFkEnabled) {
                                database.setForeignKeyConstraintsEnabled(true);
                            }

                            databaseManager.path = storage;
                        } catch (Throwable ex) {
                            exceptionMsg = ex.getLocalizedMessage();
                        }

                        NewDatabaseDialog.this.errorMessage = exceptionMsg;
                        if (NewDatabaseDialog.this.errorMessage == null) {
                            // On success the new database is closed right away; only the file is
                            // kept.
                            databaseManager.close2();
                            NewDatabaseDialog this_ = NewDatabaseDialog.this;
                            Objects.requireNonNull(this_);
                            Handler handler = new Handler();
                            ((SolveVel) this_.getDialog().findViewById(R.id.checkCreateDb)).setVisibility(View.VISIBLE);
                            ((SolveVel) this_.getDialog().findViewById(R.id.checkCreateDb)).setChecked(true);
                            // The check mark stays visible for 1200 ms before HideKeyboardTask
                            // runs with this dialog.
                            handler.postDelayed(new HideKeyboardTask(this_), 1200L);
                        } else {
                            // On failure the dialog stays open and the toast includes the path and
                            // the message from SQLite.
                            Toast.makeText(rootView.getContext(), "Error creating new database "
                                    + storage + ", error from sqlite=["
                                    + NewDatabaseDialog.this.errorMessage + "]", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        this.views.add(view.findViewById(R.id.textNewDBTitle));
        this.views.add(view.findViewById(R.id.textNewDBPath));
        this.views.add(view.findViewById(R.id.edtNewDBName));
        this.views.add(view.findViewById(R.id.cardNewDBCreate));

        return view;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // The dialog can be null here, so the window animation is set only when it exists.
        if (this.getDialog() == null) {
            return;
        }

        this.getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
    }
}
