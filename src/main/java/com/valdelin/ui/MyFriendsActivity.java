/*
 * Hosts a friends list and a blacklist as two fragments in one container, switched by a two-button
 * radio group in the title bar. setTabSelection hides every fragment that exists, then adds the
 * chosen one the first time or only shows it after that, so each is created once and keeps its
 * state while hidden. The tags "friends" and "black" let onCreate take up fragments that the
 * fragment manager restored.
 */
package com.valdelin.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.ui.fragment.MyBlackFriendsFragment;
import com.valdelin.ui.fragment.MyFriendsFragment;
import com.valdelin.widget.CinemaDialog;

public class MyFriendsActivity extends BaseTitleActivity {

    public MyFriendsFragment fFragment;

    public MyBlackFriendsFragment bFragment;
    public LocationClient mLocationClient;
    private CinemaDialog cdialog;
    public TextView tvright, iv_more;
    private TextView tv_more;
    private TextView tvtitle;
    public ImageView ivkfdh;
    public RelativeLayout llbar;
    public RadioGroup radiogroup;
    public RadioButton rbt_playing, rbt_upcoming;
    View IMindicator;
    private View indicator = null;
    public ImageView ivset;
    public String type;
    private LinearLayout llpaiqi;
    private BroadcastReceiver receiver;
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main_myfriends);
        this.initBar();
        // Fragments restored with a recreated activity are taken up again instead of added anew.
        fFragment = (MyFriendsFragment) getSupportFragmentManager().findFragmentByTag("friends");
        bFragment = (MyBlackFriendsFragment) getSupportFragmentManager().findFragmentByTag("black");
        // Opens on the friends tab; the radio listener takes over switching afterwards.
        setTabSelection(0);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    public void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding both first leaves only the fragment shown below visible.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 如果fFragment为null，就重新实例化一个
                if (fFragment == null) {
                    fFragment = new MyFriendsFragment();
                    // The tag must match the lookup in onCreate so a restored fragment is reused
                    // instead of a second one being added.
                    transaction.add(R.id.fl_movie_list, fFragment, "friends");
                } else {
                    // 不为null时，把这个fragment显示出来
                    transaction.show(fFragment);
                }
                break;
            case 1:
                if (bFragment == null) {
                    bFragment = new MyBlackFriendsFragment();
                    transaction.add(R.id.fl_movie_list, bFragment, "black");
                } else {
                    transaction.show(bFragment);
                }
                break;

            default:
                break;
        }
        // Commits even if the activity state has already been saved, accepting that this switch
        // may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null checks skip a fragment not yet added, such as the blacklist before its tab is first
     * chosen.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fFragment != null) {
            transaction.hide(fFragment);
        }
        if (bFragment != null) {
            transaction.hide(bFragment);
        }
    }

    @Override
    public void initBar() {
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        tvtitle.setText("");
        rbt_playing = (RadioButton) findViewById(R.id.rbt_playing);
        rbt_upcoming = (RadioButton) findViewById(R.id.rbt_upcoming);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setVisibility(View.VISIBLE);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rbt_playing maps to 1, so rbt_upcoming opens the blacklist.
                int index = R.id.rbt_playing == checkedId ? 0 : 1;
                setTabSelection(index);
            }
        });
        // The base bar setup runs after the radio group is wired, and the right-hand bar text is
        // blanked only after it.
        super.initBar();
        tvbarright.setText("");
    }
}
