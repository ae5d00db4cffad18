/*
 * Binds a message by showing its first article as a single card: title, creation time, an optional
 * cover with a mask, an HTML-rendered digest and an action label. createCurrentView must run
 * before init because it finds the views and stores the layout's own action label text. init falls
 * back to that stored text when the article gives no label. Clicks on the content area open the
 * article through handleDetailEvent, and long clicks report the position through
 * handleDeleteEvent.
 */
package com.welbefen.kit;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;

public final class ArticleSingleBizViewHolder extends ArticleSingleViewHolder {

	private View currentView = null;
	private TextView singleTitle = null;
	private TextView singleTime = null;
	private ImageView singleCover = null;
	private ImageView singleMask = null;
	private TextView singleDigest = null;
	private TextView actionLabel = null;
	/**
	 * Holds the text the inflated layout gives action_label, read once in createCurrentView. An
	 * article without a label then restores it even after a previous article set its own.
	 */
	private CharSequence defaultActionLabel = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz, null);
		singleTitle = (TextView) currentView.findViewById(R.id.single_title);
		singleTime = (TextView) currentView.findViewById(R.id.single_time);
		singleCover = (ImageView) currentView.findViewById(R.id.single_cover);
		singleMask = (ImageView) currentView.findViewById(R.id.single_mask);
		singleDigest = (TextView) currentView.findViewById(R.id.single_digest);
		actionLabel = (TextView) currentView.findViewById(R.id.action_label);
		defaultActionLabel = actionLabel.getText();
		return currentView;
	}

	@Override
	public void init(Context context, final int position, List<ConversationMessage> messageList) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		ConversationMessage message = messageList.get(position);
		// Only the first article is used, and the list must not be empty.
		final ConversationMessageArticle article = message.getArticleList().get(0);
		if(article.getAction_label() != null && !"".equals(article.getAction_label())){
			actionLabel.setText(article.getAction_label());
		} else {
			actionLabel.setText(defaultActionLabel);
		}
		singleTitle.setText(article.getTitle());
		// created_at is parsed as epoch milliseconds, and a non-numeric value throws
		// NumberFormatException. The date pattern comes from a string resource.
		singleTime.setText(new DateTime(Long.parseLong(message.getCreated_at())).toString(context.getString(R.string.mx_date_foemat_m_d_h_m)));
		// A URL that is null, empty, or starts with neither "http" nor "/" hides both the cover
		// and the mask. A "/" path is prefixed with the server host.
		if (article.getPic_url() == null || "".equals(article.getPic_url()) || (!article.getPic_url().startsWith("http") && !article.getPic_url().startsWith("/"))) {
			singleCover.setVisibility(View.GONE);
			singleMask.setVisibility(View.GONE);
		} else {
			if (article.getPic_url().startsWith("/")) {
				String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
				String imageUrl = serverHost + article.getPic_url();
				imageLoader.displayImage(imageUrl, singleCover, AppConstants.MEMORY_OFF_DISK_ON_OPTIONS, AppConstants.IMAGE_LOADING_LISTENER);
			} else {
				imageLoader.displayImage(article.getPic_url(), singleCover, AppConstants.MEMORY_OFF_DISK_ON_OPTIONS, AppConstants.IMAGE_LOADING_LISTENER);
			}
			singleCover.setVisibility(View.VISIBLE);
			if (article.isSecret()) {
				singleMask.setVisibility(View.VISIBLE);
			} else {
				singleMask.setVisibility(View.GONE);
			}
		}
		if (article.getDescription() != null && !"".equals(article.getDescription())) {
			// The description is parsed as HTML, so tags in it become styled text rather than
			// showing literally.
			singleDigest.setText(Html.fromHtml(article.getDescription()));
		} else {
			// The digest is cleared explicitly so that text set by an earlier init call is not
			// left behind.
			singleDigest.setText("");
		}
		// The content view is looked up again on every init instead of being kept in a field.
		currentView.findViewById(R.id.single_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDetailEvent(article);
			}
		});
		currentView.findViewById(R.id.single_content).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleDeleteEvent(position);
			}
		});
	}
}
