/*
 * Lists film showings through a GrouponAdapter. The theme constructor sets the layout and makes a
 * tap on the outer area dismiss the dialog, and init then binds the list and the close icon.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valdelin.R;
import com.valdelin.adapter.GrouponAdapter;
import com.valdelin.bean.LatelyFilm;

import java.util.List;

public class MoviePlanDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private ImageView iv_finish;
	public ListView lvplan;

	private GrouponAdapter gadapter;
	private List<LatelyFilm> planlist;

	public MoviePlanDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Only this constructor sets the layout and context, so init works only after it.
	 */
	public MoviePlanDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.movie_plan_dialog);
		this.context=context;
		findViewById(R.id.ll_outside).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
	}

	public MoviePlanDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * A null list leaves the list view without an adapter. The close icon still cancels through
	 * onClick.
	 */
	public void init(List<LatelyFilm> list,String movieid){
		planlist=list;
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		lvplan = (ListView) findViewById(R.id.lvplan);
		
		if(list!=null){
			gadapter=new GrouponAdapter(context, list);
			lvplan.setAdapter(gadapter);
		}
		
		iv_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			this.cancel();
			break;
		}
		
	}
}
