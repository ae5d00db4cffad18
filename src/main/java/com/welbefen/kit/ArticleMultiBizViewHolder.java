/*
 * Binds a conversation message that holds several articles into one inflated layout. The first
 * article fills a header, the last fills a bottom row, and each article between them gets its own
 * inflated slot in a middle container. createCurrentView must run first because it looks up every
 * view field that init writes to, and until then those fields are null. Each area resolves its
 * picture URL by the same rule. A click on an area opens that area's article through
 * handleDetailEvent, and a long click reports the message position through handleDeleteEvent.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ArticleMultiBizViewHolder extends ArticleMultiViewHolder {

	private View currentView = null;
	private TextView messageTime = null;
	// message head
	private LinearLayout headerLayout = null;
	/**
	 * The header shows one of two containers: this one, with a cover picture and the title over
	 * it, or headerNoCoverContainer, with a plain title.
	 */
	private RelativeLayout headerCoverContainer = null;
	private ImageView headerCover = null;
	private ImageView headerMask = null;
	private TextView headerTitleInImage = null;
	private RelativeLayout headerNoCoverContainer = null;
	private TextView headerTitleNoCover = null;
	// message middle
	private LinearLayout middleContainer = null;
	// message bottom
	private LinearLayout bottomLayout = null;
	private TextView bottomTitle = null;
	private ImageView bottomCover = null;
	private ImageView bottomMask = null;
	private RelativeLayout bottomCoverArea = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_multi, null);
		messageTime = (TextView) currentView.findViewById(R.id.message_time);
		headerLayout = (LinearLayout) currentView.findViewById(R.id.header);
		headerCoverContainer = (RelativeLayout) currentView.findViewById(R.id.header_cover_container);
		headerCover = (ImageView) currentView.findViewById(R.id.header_cover);
		headerMask = (ImageView) currentView.findViewById(R.id.header_mask);
		headerTitleInImage = (TextView) currentView.findViewById(R.id.header_title_textview_in_image);
		headerNoCoverContainer = (RelativeLayout) currentView.findViewById(R.id.header_nocover_container);
		headerTitleNoCover = (TextView) currentView.findViewById(R.id.header_title_without_conver);
		middleContainer = (LinearLayout) currentView.findViewById(R.id.middle_container);
		bottomLayout = (LinearLayout) currentView.findViewById(R.id.bottom);
		bottomTitle = (TextView) currentView.findViewById(R.id.bottom_title);
		bottomCover = (ImageView) currentView.findViewById(R.id.bottom_cover);
		bottomMask = (ImageView) currentView.findViewById(R.id.bottom_mask);
		bottomCoverArea = (RelativeLayout) currentView.findViewById(R.id.bottom_cover_area);
		return currentView;
	}

	@Override
	public void init(Context context, final int position, List<ConversationMessage> messageList) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// getArticleList() must return a non-null list with at least one article, because get(0)
		// and get(size - 1) both run; an empty list throws IndexOutOfBoundsException.
		ConversationMessage message = messageList.get(position);
		List<ConversationMessageArticle> articleList = message.getArticleList();
		// header
		final ConversationMessageArticle firstArticle = articleList.get(0);
		if (firstArticle.getPic_url() == null || "".equals(firstArticle.getPic_url()) || (!firstArticle.getPic_url().startsWith("http") && !firstArticle.getPic_url().startsWith("/"))) {
			// Each branch sets the visibility of both containers, so nothing shown by an earlier
			// init call on this holder stays visible.
			headerCoverContainer.setVisibility(View.GONE);
			headerNoCoverContainer.setVisibility(View.VISIBLE);
			headerTitleNoCover.setText(firstArticle.getTitle());
		} else {
			headerCoverContainer.setVisibility(View.VISIBLE);
			headerNoCoverContainer.setVisibility(View.GONE);
			// A leading "/" marks a path on the server: "/pic/a.png" becomes the configured server
			// host followed by "/pic/a.png".
			if (firstArticle.getPic_url().startsWith("/")) {
				String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
				String imageUrl = serverHost + firstArticle.getPic_url();
				imageLoader.displayImage(imageUrl, headerCover, AppConstants.MEMORY_OFF_DISK_ON_OPTIONS, AppConstants.IMAGE_LOADING_LISTENER);
			} else {
				imageLoader.displayImage(firstArticle.getPic_url(), headerCover, AppConstants.MEMORY_OFF_DISK_ON_OPTIONS, AppConstants.IMAGE_LOADING_LISTENER);
			}
			// The mask image is shown over the cover only when the article's isSecret() is true.
			if (firstArticle.isSecret()) {
				headerMask.setVisibility(View.VISIBLE);
			} else {
				headerMask.setVisibility(View.GONE);
			}
			headerTitleInImage.setText(firstArticle.getTitle());
		}
		// The listeners capture firstArticle and position, so replacing them on every init keeps
		// clicks tied to the message bound last.
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDetailEvent(firstArticle);
			}
		});
		headerLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleDeleteEvent(position);
			}
		});
		// middle
		middleContainer.removeAllViews();
		// The middle container is emptied first so that slots from an earlier init call do not
		// pile up. Indices run from 1 to size - 2: with 4 articles j takes 1 and 2, and with 2
		// articles or 1 no slot is added.
		for (int j = 1; j < articleList.size() - 1; j++) {
			final ConversationMessageArticle middleArticle = articleList.get(j);
			// Every middle article gets a freshly inflated slot, so its views are looked up here
			// rather than kept in fields.
			LinearLayout slot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_slot_middle, null);
			RelativeLayout middleCoverArea = (RelativeLayout) slot.findViewById(R.id.middle_cover_area);
			TextView middleTitle = (TextView) slot.findViewById(R.id.middle_title);
			ImageView middleCover = (ImageView) slot.findViewById(R.id.middle_cover);
			ImageView middleMask = (ImageView) slot.findViewById(R.id.middle_mask);
			middleTitle.setText(middleArticle.getTitle());
			// The URL rule is the same as the header's, but a missing picture hides only the cover
			// area; the title stays visible in the slot.
			if (middleArticle.getPic_url() == null || "".equals(middleArticle.getPic_url()) || (!middleArticle.getPic_url().startsWith("http") && !middleArticle.getPic_url().startsWith("/"))) {
				middleCoverArea.setVisibility(View.GONE);
			} else {
				middleCoverArea.setVisibility(View.VISIBLE);
				if (middleArticle.getPic_url().startsWith("/")) {
					String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
					String imageUrl = serverHost + middleArticle.getPic_url();
					// Middle and bottom covers load with DISK_ON_OPTIONS_ALT, unlike the header's
					// MEMORY_OFF_DISK_ON_OPTIONS.
					imageLoader.displayImage(imageUrl, middleCover, AppConstants.DISK_ON_OPTIONS_ALT, AppConstants.IMAGE_LOADING_LISTENER);
				} else {
					imageLoader.displayImage(middleArticle.getPic_url(), middleCover, AppConstants.DISK_ON_OPTIONS_ALT, AppConstants.IMAGE_LOADING_LISTENER);
				}
				if (middleArticle.isSecret()) {
					middleMask.setVisibility(View.VISIBLE);
				} else {
					middleMask.setVisibility(View.GONE);
				}
			}
			slot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleDetailEvent(middleArticle);
				}
			});
			slot.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The boolean from handleDeleteEvent is returned directly, so the long click
					// counts as consumed only when a handler received the event.
					return handleDeleteEvent(position);
				}
			});
			middleContainer.addView(slot);
		}
		// bottom
		final ConversationMessageArticle lastArticle = articleList.get(articleList.size() - 1);
		// The last article fills the bottom row. With a single article, index 0 is both header and
		// bottom, so both show that article.
		bottomTitle.setText(lastArticle.getTitle());
		if (lastArticle.getPic_url() == null || "".equals(lastArticle.getPic_url()) || (!lastArticle.getPic_url().startsWith("http") && !lastArticle.getPic_url().startsWith("/"))) {
			bottomCoverArea.setVisibility(View.GONE);
		} else {
			// The cover area's visibility is set in both branches, so a cover from an earlier init
			// call does not linger.
			bottomCoverArea.setVisibility(View.VISIBLE);
			if (lastArticle.getPic_url().startsWith("/")) {
				String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
				String imageUrl = serverHost + lastArticle.getPic_url();
				imageLoader.displayImage(imageUrl, bottomCover, AppConstants.DISK_ON_OPTIONS_ALT, AppConstants.IMAGE_LOADING_LISTENER);
			} else {
				imageLoader.displayImage(lastArticle.getPic_url(), bottomCover, AppConstants.DISK_ON_OPTIONS_ALT, AppConstants.IMAGE_LOADING_LISTENER);
			}
			if (lastArticle.isSecret()) {
				bottomMask.setVisibility(View.VISIBLE);
			} else {
				bottomMask.setVisibility(View.GONE);
			}
		}
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDetailEvent(lastArticle);
			}
		});
		bottomLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleDeleteEvent(position);
			}
		});
		// The time label is set last, by the base class, from this message and the one before it.
		displayMessageTime(messageTime, position, messageList);
	}
}
