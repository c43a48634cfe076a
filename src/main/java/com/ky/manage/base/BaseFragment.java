/*
 * Base fragment that registers with EventBus in onAttach and unregisters in onDestroy.
 * onCreateView inflates layoutId(), then calls initView with the root and initData in that order.
 * The findView helpers search only inside that root, so they work only once onCreateView has run.
 * toActivity starts screens through the host activity on the shared main handler, with the same
 * request-code and animation rules as the activity base class.
 */
package com.ky.manage.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ky.manage.R;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：Fragment基类
 */
public abstract class BaseFragment extends Fragment {
	// 添加一个属性来保存类的标签 ,方便打印日志
	protected final String TAG = this.getClass().getSimpleName();

	/**
	 * Set in onAttach; it is null before attachment, and subclasses use it to build views and
	 * requests.
	 */
	public Context mContext;

	/**
	 * Null until onCreateView and replaced each time the view is created again, so findView always
	 * searches the current view.
	 */
	private View mRootView;

	public BaseFragment() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;

		// Paired with the unregister in onDestroy. A subclass receives events through its
		// @Subscribe methods, such as onEventSubscribe here.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(layoutId(), container, false);
		initView(mRootView);
		initData();
		return mRootView;
	}

	protected abstract int layoutId();

    protected abstract void initView(View mRootView);

	protected abstract void initData();

	/**
	 * 获取控件TextView(通用初始化)<初始化文本、点击事件监听>
	 *
	 * @param resId
	 * @param str_content  文本内容
	 */
	public <V extends TextView> V findTextView(int resId, String str_content, View.OnClickListener click) {
		TextView view = findView(resId);
		view.setText(str_content);
		view.setOnClickListener(click);
		return (V) view;
	}

	public <V extends TextView> V findTextView(int resId, String str_content) {
		return findTextView(resId, str_content, null);
	}

	/**
	 * 获取控件(通用初始化) <初始化点击事件监听> -
	 */
	public <V extends View> V findView(int resId) {
		// Throws a NullPointerException if called before onCreateView, and returns null for an id
		// that is not in the layout.
		return (V) mRootView.findViewById(resId);
	}

	public <V extends View> V findView(int resId, View.OnClickListener click) {
		View v = findView(resId);
		v.setOnClickListener(click);
		return (V) v;
	}

	public <V extends View> V findViewById(int resId, View.OnClickListener click) {
		return findView(resId, click);
	}

	public void toActivity(Intent intent, boolean withAnim) {
		// -1 selects a plain startActivity in the three-argument overload.
		this.toActivity(intent, -1, withAnim);
	}

	public void toActivity(Intent intent) {
		this.toActivity(intent, true);
	}

	public void toActivity(Intent intent, int requestCode) {
		this.toActivity(intent, requestCode, true);
	}

	/**
	 * 跳转到对应的Activity界面
	 *
	 * @param intent
	 *            :需要跳转到的Activity界面的intent
	 *
	 * @param withAnim
	 *            :true=启用过渡动画false=取消过渡动画
	 * @param requestCode
	 *            :请求码(>=0时以startActivityForResult启动)
	 */
	public void toActivity(final android.content.Intent intent,final  int requestCode, final boolean withAnim) {
		// The runnable runs later on the main thread. getActivity() is read at that time and
		// returns null if the fragment has detached by then; nothing is started then.
		OverallData.hd.post(new Runnable() {
			@Override
			public void run() {
				if (null == intent) {
					Log.w(TAG, "toActivity  intent == null >> return;");
					return;
				}

				final Activity activity = getActivity();
				if (null == activity) {
					return;
				}

				// A negative code starts normally; zero or more waits for a result on the host
				// activity.
				if (requestCode < 0) {
					activity.startActivity(intent);
				} else {
					activity.startActivityForResult(intent, requestCode);
				}

				if (withAnim) {
					// 普通启动时实现左进右出动画
					activity.overridePendingTransition(R.anim.right_push_in, R.anim.hold);
				} else {
					// 若要取消动画, 则可设置如下
					activity.overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onAttach.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSubscribe(BaseEvent event) {

	}

}
