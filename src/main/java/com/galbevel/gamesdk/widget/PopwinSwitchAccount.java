/*
 * Builds a drop-down popup that lists saved accounts, and each row shows a type icon, a display
 * name and a delete image. The constructor inflates the layout, connects the list view and adapter
 * to the caller's list, and sizes the window. Row taps go to OnPopItemClicklListener and
 * delete-image taps go to OnPopClickListener; both are called without a null check, so both must
 * be set before the user can tap. The adapter holds the same list reference as the popup, so
 * callers change that list and then call updateAdapter. showPop acts as a toggle: it opens below
 * the anchor, or else it dismisses.
 */
package com.galbevel.gamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.List;

public class PopwinSwitchAccount extends PopupWindow {

	private Activity mActivity;
	private OnPopItemClicklListener mItemListener;
	private OnPopClickListener mListener;
	private List<AccountBean> dataList;
	private PopAccountAdapter adapter;
	private ListView pop_account_listview;
	private View popView;
	/**
	 * Set only when a positive width was passed; otherwise it stays 0. popHeight follows the same
	 * rule and is set only in the three-or-more-rows case.
	 */
	private int popWidth;
	private int popHeight;
	public void setOnPopItemClickListener(OnPopItemClicklListener l){
		this.mItemListener = l;
	}

	public void setOnPopClickListener(OnPopClickListener l){
		this.mListener = l;
	}



	public interface OnPopItemClicklListener{
		abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnPopClickListener{
		abstract void onClick(View v);
	}

	/**
	 * The height argument is treated as the height of one row. For example, height 40 with 5
	 * accounts sets the window to 120, so three rows show and the list scrolls the rest. With
	 * fewer than three accounts, or a height of zero or less, the window wraps its content
	 * instead.
	 */
	public PopwinSwitchAccount(Activity activity, List<AccountBean> dataList,int width,int height) {
		this.mActivity = activity;
		this.dataList = dataList;

		LayoutInflater inflater = (LayoutInflater ) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(ResourceUtil.getLayoutId(activity,"com_galbevel_pop_switch_account"), null);
		initListView();
		setContentView(popView);
		if (width>0) {
			setWidth(width);
			popWidth=getWidth();
		} else {
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (height>0) {
			// This calls dataList.size() without a null check, so a null list fails here whenever
			// the height is positive.
			if (dataList.size()>=3) {
				setHeight(height*3);
				popHeight=getHeight();
			} else {
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With focusable and outside-touchable both set, the popup takes input and can react to
		// touches outside its bounds. The fully transparent ColorDrawable leaves only the inflated
		// content visible.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

	}

	private void initListView() {
		pop_account_listview = (ListView) popView.findViewById(ResourceUtil.getId(mActivity,"pop_account_listview"));
		pop_account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This forwards the list's own arguments unchanged, so position indexes the shared
				// dataList.
				mItemListener.onItemClick(parent, view, position, id);
			}

		});
		adapter = new PopAccountAdapter(mActivity,dataList);
		pop_account_listview.setAdapter(adapter);

	}

	/**
	 * The position argument is not used.
	 */
	public void updateAdapter(int position){
		adapter.notifyDataSetChanged();
		// When removals leave fewer than three accounts, the window shrinks to wrap its content
		// and keeps the stored width.
		if (dataList.size()<3) {
			update(popWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void showPop(View view) {
		// This opens only when the popup is hidden and the list is non-null and non-empty. Every
		// other case, including a second call while it is showing, dismisses it.
		if (!isShowing()&&dataList!=null&&dataList.size()>0) {
			showAsDropDown(view);
		} else {
			dismiss();
		}
	}

	class PopAccountAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater;
		private List<AccountBean> data;

		public PopAccountAdapter(Context mContext,List<AccountBean> data) {
			this.mContext=mContext;
			this.inflater = LayoutInflater.from(mContext);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated only when the list has none to recycle; otherwise the cached
			// ViewHolder is reused from the view's tag.
			if (convertView==null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(ResourceUtil.getLayoutId(mContext,"com_galbevel_pop_switch_account_item"), null);
				viewHolder.pop_tv_account = (TextView) convertView.findViewById(ResourceUtil.getId(mContext,"pop_tv_account"));
				viewHolder.pop_img_del = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext,"pop_img_del"));
				viewHolder.pop_img_account_type = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext,"pop_img_account_type"));
				viewHolder.pop_img_del.setTag(position);
				viewHolder.pop_img_account_type.setTag(position);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AccountBean bean = data.get(position);
			// This uses the same code-to-icon mapping as the toast: 1 and 2 get their own icons,
			// and anything else gets the third.
			if (bean.getType()==1) {
				viewHolder.pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext,"com_galbevel_ic_item_acc_txz"));
			}else if (bean.getType()==2) {
				viewHolder.pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext,"com_galbevel_ic_item_acc_mobile"));
			}else {
				viewHolder.pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext,"com_galbevel_ic_item_acc_youke"));
			}
			viewHolder.pop_tv_account.setText(bean.getView_name());
			// A new listener is attached on every bind. It passes the tapped delete view to the
			// popup's click listener.
			viewHolder.pop_img_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onClick(v);
				}
			});
			return convertView;
		}
		class ViewHolder{
			private TextView pop_tv_account;
			private ImageView pop_img_del;
			private ImageView pop_img_account_type;
		}

	}

}
