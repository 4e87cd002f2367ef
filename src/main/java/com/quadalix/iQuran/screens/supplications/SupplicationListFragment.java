package com.quadalix.iQuran.screens.supplications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.supplications.adapter.SupplicationsAdapter;

/**
 * Lists the supplication groups. A click passes the row position on as the "supplication" index.
 */
public class SupplicationListFragment extends android.support.v4.app.e_2 implements AdapterView.OnItemClickListener {
    private ListView listView;
    private View rootView;
    private SupplicationsAdapter listAdapter = null;

    public void V() {
        super.V();
    }

    /**
     * listAdapter stays null until a(View, Bundle) builds it, so an earlier call skips the
     * refresh.
     */
    public void W() {
        if (this.listAdapter != null)
            this.listAdapter.refresh();
        super.W();
    }

    public View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        Logger.debug("iQuran", "Quranic Supplications List onCreateView");
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_quranicsupplicationslist, paramViewGroup, false);
        if (m0())
            l0().setTitle(R.string.quranic_supplications);
        return this.rootView;
    }

    public void b(Bundle paramBundle) {
        super.b(paramBundle);
    }

    public void onItemClick(AdapterView<?> arrayView, View paramView, int paramInt, long paramLong) {
        Logger.debug("iQuran", "Supp Clicked, isDialog? " + m0());
        if (m0()) {
            // The dialog reads the selected supplication from the host activity's intent
            Intent localIntent = new Intent(i(), SupplicationViewFragment.class);
            // paramInt is the row position. SupplicationViewFragment sets a title only for indexes
            // 0 to 9.
            localIntent.putExtra("supplication", paramInt);
            i().setIntent(localIntent);
            SupplicationViewFragment localAudioChooserFragment = new SupplicationViewFragment();
            localAudioChooserFragment.a(this, F());
            localAudioChooserFragment.a(u(), "dialog");
        } else {
            a(new Intent(i(), DuasViewActivity.class).putExtra("supplication", paramInt));
        }
    }

    public void a(View paramView, Bundle paramBundle) {
        super.a(paramView, paramBundle);
        Logger.debug("iQuran", "Quranic Supplications List onViewCreated");
        this.listAdapter = new SupplicationsAdapter(i(), this);
        this.listView = ((ListView) this.rootView.findViewById(R.id.list));
        // A cache color hint of 0 is transparent, and a divider height of 0 draws no divider
        // lines.
        this.listView.setCacheColorHint(0);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setDividerHeight(0);
        this.listView.setOnItemClickListener(this);
    }

    public void a(int paramInt1, int paramInt2, android.content.Intent paramIntent)
    {
        super.a(paramInt1, paramInt2, paramIntent);
        // Only a result code of -1 (Activity.RESULT_OK) with request code F() is handed to E()
        // under the same code. Anything else stops here.
        if (paramInt1 == F() && paramInt2 == -1)
        {
            E().a(F(), -1, paramIntent);
            k0();
        }
    }
}
