/*
 * Navigation drawer panel whose five rows each start an action: rate the app, see more apps by the
 * developer, share a download message, show the save folder, or open the privacy policy.
 * onCreateView inflates the layout, keeps each row and registers the fragment as the click
 * listener of all five. onClick then picks the action by comparing the clicked view with the
 * stored rows. Store links first try the market scheme and fall back to the web page when no app
 * handles it.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentDrawer extends Fragment implements View.OnClickListener {
    private static String[] navLabels;

    /**
     * Rows are kept after inflation so onClick can tell them apart by reference; they stay null
     * until onCreateView runs.
     */
    private LinearLayout moreLayout;
    private LinearLayout savePathLayout;
    private LinearLayout shareLayout;
    private LinearLayout rateLayout;
    private LinearLayout policyLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array is static, so all instances share it and each run of onCreate overwrites it.
        navLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container itself.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        policyLayout = layout.findViewById(R.id.llPolicy);
        rateLayout = layout.findViewById(R.id.llRate);
        moreLayout = layout.findViewById(R.id.llMore);
        savePathLayout = layout.findViewById(R.id.llSavePathInfo);
        shareLayout = layout.findViewById(R.id.llSHARE);

        // One listener serves every row; a view that is not one of the five stored rows matches no
        // branch in onClick and does nothing.
        rateLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        savePathLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so these fields must hold the same objects that were
        // registered in onCreateView.
        if(v==rateLayout){
            // The market scheme needs a store app; without one ActivityNotFoundException is thrown
            // and the browser URL of the same listing is opened instead.
            try {
                // getActivity() supplies the package name, so this relies on the fragment being
                // attached when the row is clicked.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "&hl=en"));
                startActivity(intent);
            }
        }
        else if(v==moreLayout){
            try {
                // Same fallback as the rate row, aimed at the developer page instead of the app
                // listing.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample Studio"));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio&hl=en"));
                startActivity(intent);
            }
        }
        else if(v==shareLayout){
            // Plain text goes through the system chooser so the user picks the target app; the
            // message embeds a store link built from this package name.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Application");
            i.putExtra(android.content.Intent.EXTRA_TEXT,
                    "*Download Blur DP Maker app* \n*And Make your photo with Blur Background effects!* \n*Download App from* https://play.google.com/store/apps/details?id="+getActivity().getPackageName() +"&hl=en \n*Don't Forget To Share With Your Friends!*");
            startActivity(Intent.createChooser(i, "Share Application"));

        }
        else if(v==savePathLayout){
            // Shows MediaUtils.albumPath as a long toast.
            Toast.makeText(getActivity().getApplicationContext(), MediaUtils.albumPath, Toast.LENGTH_LONG).show();


        }
        else if(v==policyLayout){
            // Opens the policy page in whatever app handles web links.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/p/dp-maker-blur-background-privacy-policy.html"));
            startActivity(intent);
        }
    }
}
