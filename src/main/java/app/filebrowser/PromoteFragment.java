/*
 * A fragment that inflates the promotion layout and registers a click listener on its buy card.
 */
package app.filebrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.quarelia.filex.R;

public class PromoteFragment extends Fragment {

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // attachToRoot is false because the fragment manager adds the returned view to the
      // container.
      View rootView = inflater.inflate(R.layout.fragment_promote, container, false);

      CardView cardPromoteBuyPro = (CardView)rootView.findViewById(R.id.cardPromoteBuyPro);

      cardPromoteBuyPro.setOnClickListener(
              new View.OnClickListener() {
                  @Override
                  public final void onClick(View view) {

                  }
              }
        );

	  return rootView;
	}

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
        // Only delegates to Fragment; no state is restored here.
        super.onActivityCreated(savedInstanceState);
    }

}
