/*
 * Shows mustache packs as a vertical list of MustacheViews and returns the mustache the user taps
 * to the calling activity. onCreate wires the close button, reads the optional "packName" extra
 * and the pack list from App, then calls refreshView, which builds one view per pack through
 * addView. A non-empty pack name shows only that pack; otherwise every visible pack is listed. A
 * grid tap on a bought pack puts "mustachePath" and "mustacheBaseName" in a RESULT_OK result and
 * finishes. mustacheViews records each built view so clearStachesView can call cleanup on it
 * before a rebuild and on destroy.
 */
package com.welreto.mustachebashpremium.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremium.adapters.MustacheListAdapter;
import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.logic.Stache;
import com.welreto.mustachebashpremium.views.MustacheView;
import com.welreto.mustachebashpremiumnewapp.R;

import java.util.ArrayList;
import java.util.List;

public class MustacheCurtainActivity extends BaseActivity {
	protected LinearLayout stachesView;
	/**
	 * Created in the constructor so clearStachesView can iterate it safely even if called before
	 * onCreate.
	 */
	protected List<MustacheView> mustacheViews = null;
	private static final String TAG = "MustacheCurtainActivity";
	/**
	 * Null or empty means list all visible packs; any other value selects one pack by name,
	 * ignoring case.
	 */
	private String packName = "";
    private Button closeButton = null;

    public MustacheCurtainActivity() {
		super();
		mustacheViews = new ArrayList<MustacheView>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mustache_curtain_activity);
        stachesView = (LinearLayout)findViewById(R.id.staches_view);

        closeButton = (Button)findViewById(R.id.close_button);
        if(closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which refreshView handles the same
        // as an empty string.
        packName = intent.getStringExtra("packName");

        mustachePacks = App.getMustachePacks();

        refreshView();
	}

    /**
     * Packs that show the buy-now button get no grid or button click listener, so tapping their
     * grid never returns a selection and Buy now does nothing.
     */
    private void addView(MustachePack ms, boolean displayBuyNowButton, boolean displayUnlockButton, boolean canClickOnGrid) {
        // add layout params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // setMargins takes pixels, so this gap does not scale with screen density.
        params.setMargins(5, 5, 5, 5);

        MustacheView mustacheView = new MustacheView(this);
        mustacheView.setLayoutParams(params);

        if(!displayBuyNowButton) {
            mustacheView.setGridItemClickListener(gridItemClickListener);
            mustacheView.setButtonOnClickListener(unlockAllClickListener);
        }

        mustacheView.buildview(this, ms, displayBuyNowButton, displayUnlockButton, canClickOnGrid);

        stachesView.addView(mustacheView, params);
        // Each view is tracked here so that its cleanup runs when the list is cleared.
        mustacheViews.add(mustacheView);
    }

    // UNLOCK ALL opens the shop, which shows the packs with their banners.
    private View.OnClickListener unlockAllClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startActivity(new Intent(getApplicationContext(), ShoppingCartActivity.class));
        }
    };

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            Log.d(TAG, "onItemClick");

            MustacheListAdapter adapter = ((MustacheListAdapter)adapterView.getAdapter());
            MustachePack mustachePack = adapter.getMustachePack();
            // The cast assumes the grid adapter's items are Stache objects.
            Stache selectedMustache = (Stache)adapter.getItem(position);

            // Taps on an unbought pack, or one the adapter returns as null, are ignored and the
            // activity stays open.
            if((mustachePack != null) && mustachePack.isBought())
            {
                String path = mustachePack.getPath();
                String baseName = selectedMustache.getBaseName();

                Log.d(TAG, "onItemClick: Path: " + path + " Base Name: " + baseName);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("mustachePath", path);
                returnIntent.putExtra("mustacheBaseName", baseName);
                // The caller gets the pack path and the mustache base name as separate extras.
                setResult(RESULT_OK, returnIntent);

                finish();
            }
        }
    };
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();

        try
        {
            // Teardown runs after super.onDestroy, and any exception in it is only printed so it
            // cannot crash the activity during destroy.
            clearStachesView();
            if(stachesView != null)
                stachesView.setBackgroundDrawable(null);
            if(closeButton != null)
                closeButton.setBackgroundDrawable(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}

    private void clearStachesView()
    {
        if(mustacheViews != null)
        {
            // Null entries are skipped, and the list is emptied afterwards so a later rebuild
            // starts from zero tracked views.
            for(MustacheView sView : mustacheViews) {
                if(sView != null)
                    sView.cleanup();
            }
            mustacheViews.clear();
        }
        if(stachesView != null)
            stachesView.removeAllViews();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is only logged; nothing here reacts to it.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}
	
	private void refreshView()
    {
        // Clearing first keeps repeated calls from stacking duplicate pack views.
        clearStachesView();

        if(mustachePacks != null && mustachePacks.size() > 0)
        {
            // Counts unbought packs already added, in all-packs mode only.
            int displayedLockedPacks = 0;
            if(packName != null && !packName.equals(""))
            {
                for(MustachePack ms : mustachePacks) {
                    // Only the first visible pack whose name matches is shown; the break stops the
                    // search there.
                    if(ms.isVisible() && ms.getName().equalsIgnoreCase(packName))
                    {
                        // A bought pack shows no buttons. An unbought one shows both buy-now and
                        // unlock but gets no listeners. In this mode the grid is not clickable in
                        // either case.
                        if(ms.isBought())
                            addView(ms, false, false, false);
                        else
                            addView(ms, true, true, false);
                        break;
                    }
                }
            }
            else
            {
                for(MustachePack ms : mustachePacks) {
                    if(ms.isVisible())
                    {
                        if(ms.isBought())
                            addView(ms, false, false, true);
                        else
                        {
                            // Only the first unbought pack gets the unlock button. For example,
                            // with visible unbought packs A, B and C, A is added while the count
                            // is 0 and shows it, while B and C see counts 1 and 2 and do not.
                            // Bought packs leave the count unchanged.
                            if(displayedLockedPacks < 1)
                            {
                                addView(ms, false, true, true);
                            }
                            else
                            {
                                addView(ms, false, false, true);
                            }
                            displayedLockedPacks++;
                        }
                    }
                }
            }

            // An empty TextView is appended after the pack views whenever the pack list is
            // non-empty, even if no pack name matched.
            TextView dt = new TextView(this);
            stachesView.addView(dt);
        }
    }
}
