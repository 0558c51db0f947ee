/*
 * Inflates its own three-part layout into itself and fills the left icon, the right icon and the
 * centre title from XML attributes. It routes taps on the three container areas to a single
 * CallBack. An icon with no drawable is set to GONE. Taps are ignored until setOnCallBack gives a
 * callback and again after toDestroy clears it.
 */
package com.tallalix.sc.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.sc.common.R;

/**
 * The screens' title bar (c_title_bar_layout): a left icon, a centre title and a right icon, set from
 * the layout's attributes (c_title_bar_attrs). An icon that the layout does not give stays hidden.
 */
public class C_TitleBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Each method matches one whole container area, not just the icon or text inside it.
	 */
	public interface CallBack {
		void onLeftClick();

		void onCenterClick();

		void onRightClick();
	}

	private CallBack mCallBack;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private TextView mCenterTitle;

	public C_TitleBar(Context context) {
		this(context, null);
	}

	public C_TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to root makes the inflated views children of this layout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.c_title_bar_layout, this, true);
		mLeftIcon = (ImageView) findViewById(R.id.c_title_bar_left_icon);
		mRightIcon = (ImageView) findViewById(R.id.c_title_bar_right_icon);
		mCenterTitle = (TextView) findViewById(R.id.c_title_bar_center_title);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.c_title_bar_attrs);
		setIcon(mLeftIcon, a.getDrawable(R.styleable.c_title_bar_attrs_leftIcon));
		setIcon(mRightIcon, a.getDrawable(R.styleable.c_title_bar_attrs_rightIcon));
		mCenterTitle.setText(a.getText(R.styleable.c_title_bar_attrs_centerTitle));
		a.recycle();
		// The listeners sit on the container layouts, so a tap anywhere in a section counts.
		findViewById(R.id.c_title_bar_ll_left).setOnClickListener(this);
		findViewById(R.id.c_title_bar_ll_center).setOnClickListener(this);
		findViewById(R.id.c_title_bar_ll_right).setOnClickListener(this);
	}

	/**
	 * Visibility follows the drawable: null gives GONE, so the icon's space collapses instead of
	 * staying reserved.
	 */
	private static void setIcon(ImageView view, Drawable icon) {
		view.setImageDrawable(icon);
		view.setVisibility(icon == null ? View.GONE : View.VISIBLE);
	}

	public void setOnCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing while no callback is set, whether none was ever given or toDestroy
		// cleared it.
		if (mCallBack == null) {
			return;
		}
		// Only the three container ids lead to a call; a view with any other id falls through
		// silently.
		int id = v.getId();
		if (id == R.id.c_title_bar_ll_left) {
			mCallBack.onLeftClick();
		} else if (id == R.id.c_title_bar_ll_center) {
			mCallBack.onCenterClick();
		} else if (id == R.id.c_title_bar_ll_right) {
			mCallBack.onRightClick();
		}
	}

	/**
	 * Drops the callback (its activity) and the icons.
	 */
	public void toDestroy() {
		// Once the reference is dropped, later taps cannot reach the callback; the title text is
		// left as it is.
		mCallBack = null;
		mLeftIcon.setImageDrawable(null);
		mRightIcon.setImageDrawable(null);
	}
}
