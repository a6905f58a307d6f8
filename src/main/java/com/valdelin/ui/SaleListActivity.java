/*
 * Hosts two order lists in one container, goods orders and group-buy orders, switched by a radio
 * group. setTabSelection hides whichever fragments exist, then creates the chosen one on first use
 * or shows it again. Each list is therefore built once and keeps its state between switches.
 * onCreate must set fragmentManager before the first call to setTabSelection(0).
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.ui.fragment.GroupListFragment;
import com.valdelin.ui.fragment.SaleListFragment;

//我的商品订单
public class SaleListActivity extends BaseTitleActivity implements View.OnClickListener,ActivityInit{
	private FragmentManager fragmentManager;
	private RadioGroup rg_salelist;
	public SaleListFragment sFragment;//商品列表
	public GroupListFragment gFragment;//团购列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_order);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	// 隐藏所有fragment的情况
	private void hideFragments(FragmentTransaction transaction) {
		if (sFragment != null) {
			transaction.hide(sFragment);
		}
		if (gFragment != null) {
			transaction.hide(gFragment);
		}
	}
	
	//fragment切换器
	public void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (sFragment == null) {
				sFragment = new SaleListFragment();
				transaction.add(R.id.fl_movie_list, sFragment);
			} else {
				transaction.show(sFragment);
			}
			break;
		case 1:
			if (gFragment == null) {
				gFragment = new GroupListFragment();
				transaction.add(R.id.fl_movie_list, gFragment);
			} else {
				transaction.show(gFragment);
			}
			break;
		default:
			break;
		}
		
		// Commits even if the activity state has already been saved, accepting that this switch
		// may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void initView() {
		rg_salelist=(RadioGroup) findViewById(R.id.rg_salelist);
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("商品订单");
		tvbarright.setVisibility(View.GONE);
	}

	@Override
	public void initViewListener() {
		rg_salelist.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rbt_1 selects the goods list and rbt_2 the group-buy list; any other id does
				// nothing.
				switch (checkedId) {
				case R.id.rbt_1:
					setTabSelection(0);
					break;
				case R.id.rbt_2:
					setTabSelection(1);
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	
}
