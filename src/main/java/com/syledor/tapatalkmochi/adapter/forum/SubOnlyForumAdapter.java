/*
 * Shows one forum's child forums as a list whose first row is a title with the parent forum's
 * name. The constructor fills the rows, resolves each child's icon from the cache or queues it for
 * download, then builds the list view and passes it to showView. showView puts the list in a guest
 * screen with login, register and browser buttons when the user is not logged in, or in a plain
 * container when logged in. It then sets the result as the activity content and requests a banner
 * ad. Taps open the chosen forum, and long taps, offered only when logged in, record the row and
 * open a dialog.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SubOnlyForumAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener {
	private ArrayList<Forum> mDatas = new ArrayList<Forum>();
	Activity mContext;

	public SubOnlyForumAdapter(Activity context, String url,
			Forum forum) {
		super(context, url);
		mForum = forum;
		this.mContext = context;
		// Index 0 holds an empty Forum so that list positions map straight onto mDatas. getView
		// draws that index as the title, and isEnabled keeps it from being clicked.
		mDatas = new ArrayList<Forum>();
		// placeholder for the section title row
		mDatas.add(new Forum());
		bmLoader = new Util.BitMapLoader();
		for (int i = 0; i < forum.getChildForums()
				.size(); i++) {
			Forum forum_bean = forum.getChildForums()
					.get(i);
			mDatas.add(forum_bean);
			// A child whose logo is already cached gets its icon from the cache, unless it already
			// has one. A child whose logo is not cached is queued on bmLoader, and a child with no
			// logo gets no icon.
			if (forum_bean.getLogoURL() != null
					&& forum_bean.getLogoURL().length() > 0)
				if (Util.checkCacheData(getLogoNameFromUrl(forum_bean
						.getLogoURL()))) {
					if (forum_bean.getIcon() == null) {
						forum_bean.setIcon(Util.getForumScaledIcon(forum_bean
								.getLogoURL(), mContext, cacheFileIcon));
						forum_bean.setLocalIconUri(getLogoNameFromUrl(forum_bean
								.getLogoURL()));
					}
				} else {
					if (forum_bean.getLogoURL() != null
							&& forum_bean.getLogoURL().length() != 0)
						bmLoader.addElement(forum_bean, forum_bean.getLogoURL());
				}
		}
		// The list view is built only once. The long-click listener is attached only if the user
		// is logged in at this point.
		if (mListView == null) {

			mListView = (ListView) mContext.getLayoutInflater().inflate(
					R.layout.forummainview, null);
			mListView.setAdapter(this);
			mListView.setOnItemClickListener(this);
			showView();
			if (forumStatus.isLogin())
				mListView.setOnItemLongClickListener(new forumListLongClickListener());
		}
	}


	RelativeLayout mainLayout;
	RelativeLayout guestView;
	RelativeLayout guestForumContainer;
	private LinearLayout buttonmenu;
	Button loginButton;
	Button registerButton;
	Button viewinbroswerButton;
	private LinearLayout forumLayout;

	@Override
	public void showView() {
		// The guest screen is inflated once and keeps the list inside it, so later calls do not
		// add the list a second time.
		if (!forumStatus.isLogin()) {
			if (guestView == null) {

				if (!forumStatus.isLogin()) {
					guestView = (RelativeLayout) mContext
							.getLayoutInflater().inflate(R.layout.guestview,
									null);
					guestForumContainer = (RelativeLayout) guestView
							.findViewById(R.id.maincontainer);
					buttonmenu = (LinearLayout) guestView
							.findViewById(R.id.buttonmenu);

					loginButton = (Button) buttonmenu.findViewById(R.id.login);
					loginButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									mContext.showDialog(3);

								}
							});
					registerButton = (Button) buttonmenu
							.findViewById(R.id.register);
					registerButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((TabForumActivity) mContext)
											.openRegisterPage();
								}
							});
					viewinbroswerButton = (Button) buttonmenu
							.findViewById(R.id.viewinbroswer);
					viewinbroswerButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((TabForumActivity) mContext)
											.openInBroswer();
								}
							});
				}
				guestForumContainer.addView(mListView);

			}

		}

		// mainLayout is also built once, with its ad slot hidden until an ad arrives. Logged-in
		// users get the list in a vertical layout that fills the container.
		if (mainLayout == null) {
			mainLayout = (RelativeLayout) mContext.getLayoutInflater().inflate(
					R.layout.maintabview, null);
			mainLayout.findViewById(R.id.ad).setVisibility(View.GONE);
			LinearLayout container = (LinearLayout) mainLayout
					.findViewById(R.id.maincontainer);
			if (!forumStatus.isLogin()) {
				container.addView(guestView);
			} else {
				forumLayout = new LinearLayout(mContext);
				forumLayout.setOrientation(LinearLayout.VERTICAL);
				forumLayout.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				forumLayout.addView(mListView);
				container.addView(forumLayout);
			}

		}

		 
		mContext.setContentView(mainLayout);
		addDFP();

	}
	
	private void addDFP() {
		// The ad slot is looked up in the activity's current content, so this must run after
		// setContentView. Every showView call creates a new AdView.
		final RelativeLayout adLayout = (RelativeLayout)mContext.findViewById(R.id.ad);
		if (forumStatus.isDPFEnable()) {
		
		try {
			final AdView adView = new AdView(mContext, AdSize.BANNER,
					forumStatus.getDFPString());
			// A failed request hides the slot, and a received ad replaces whatever the slot held.
			// An exception while building the request is printed and leaves the screen without an
			// ad.
			adView.setAdListener(new AdListener() {

				@Override
				public void onDismissScreen(Ad arg0) {
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					adLayout.setVisibility(View.GONE);
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
				}

				@Override
				public void onPresentScreen(Ad arg0) {
				}

				@Override
				public void onReceiveAd(Ad arg0) {
					adLayout.setVisibility(View.VISIBLE);
					adLayout.removeAllViews();
					adLayout.addView(adView);
				}
			});

			AdRequest adRequest = new AdRequest();
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
			adRequest.addTestDevice("01CAFA46CB1CD42E9BF4565B4F42935F");
			adRequest.setTesting(false);
			adView.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();

			}
		
		}
		
	}
	
	/**
	 * Nothing is reloaded, because the rows come from the forum given to the constructor.
	 */
	@Override
	public void refresh() {

	}

	class forumListLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long l) {

			
			// The position is stored in the shared field so the dialog can act on the pressed row.
			// Removing the dialog first makes the activity create it anew instead of reusing the
			// one built for an earlier row, and returning true consumes the press.
			mLongclickItemPosition = position;
			if (forumStatus.isLogin()) {
				mContext.removeDialog(12);
				mContext.showDialog(12);
			}

			
			return true;
		}

	}

	@Override
	public boolean isEnabled(int position) {
		if (position == 0)
			return false;
		else
			return true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types keep the list from handing a recycled forum row to the title position.
	 */
	@Override
	public int getViewTypeCount() {
		// section title row and forum rows
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = null;

		// The title is inflated anew on each call. Forum rows can reuse convertView.
		if (position == 0) {
			currentView = LayoutInflater.from(mContext).inflate(
					R.layout.sectiontitle, null);
			((TextView) currentView).setText(mForum.getName());
		} else
			currentView = Forum.getForumView(
					(Forum) getItem(position), convertView, parent, forumStatus,
					mContext);

		return currentView;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * Also removes the title placeholder, so the count drops to zero.
	 */
	public void clearAll() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		Forum forum = (Forum) getItem(position);
		forumItemClicked(forum, false);
	}

	@Override
	void parseCallBack(List result) {

	}

}
