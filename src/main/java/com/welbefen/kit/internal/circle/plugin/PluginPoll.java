/*
 * Renders a poll message inside a circle message list and lets the user vote on it. attachViews
 * inflates the poll layout and caches its views, and must run before bind, which reads the poll
 * from the message and chooses between a votable option panel and a result-percentage panel. Which
 * panel shows depends on the start time, the end time and whether the user has voted. The two
 * panels share the selectedOptions list and the singleChoice flag. submitVote checks the selection
 * count against the minimum, sends the chosen indexes through MessageApi, and on success stores
 * the returned poll on the message and notifies the CircleCallback.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.DateUtils;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.CircleCallback;
import com.welbefen.kit.MessageItemRenderer;

import java.util.ArrayList;

public class PluginPoll extends MessageItemRenderer {

	/**
	 * True only when both the minimum and maximum option counts are "1". Decides radio versus
	 * checkbox icons and how a click changes the selection.
	 */
	private boolean singleChoice = true;
	MessagePO message;
	/**
	 * Copied from the poll in bind. When the user has already voted, it decides whether the result
	 * panel offers a modify button or a disabled "voted" button.
	 */
	private boolean can_modify;
	private boolean has_voted;
	TextView titleView;
	TextView voteCountView;
	TextView countdownView;

	LinearLayout radioGroup;
	Button modifyButton;
	Button voteButton;
	LinearLayout rateContainer;
	public View itemView;
	public Context mContext;
	WBVoteAttachmentPO vote;
	RelativeLayout rateLayout;
	RelativeLayout optionLayout;
	ArrayList<WBVoteOptionPO> options;
	/**
	 * Options currently ticked in the option panel. It is cleared and rebuilt from selectedIndexes
	 * each time showOptionList runs, and it is the exact set submitVote sends.
	 */
	ArrayList<WBVoteOptionPO> selectedOptions;
	TextView resultView;
	ImageView vLineView;
	CircleCallback messageListener;
	MessageApi messageService;

	/**
	 * The poll's saved selection split into index strings, for example "1,3" gives {"1","3"}. It
	 * stays empty when the poll reports no selection.
	 */
	private String[] selectedIndexes;

	/**
	 * Kept as strings because "0" or the no-limit resource text mean no bound. Any other value is
	 * parsed as an integer when checked.
	 */
	private String max_option_quantity;
	private String min_option_quantity;
	/**
	 * Records which of the two panels was shown last.
	 */
	PanelType panelType;
	int currentIdentityId;

	enum PanelType {
		RATE, OPTION,
	}

	/**
	 * Reads the current identity id from the DataCache singleton, so a current user with an
	 * identity must already be cached when the renderer is built.
	 */
	public PluginPoll(Context context, CircleCallback messageListener) {
		super();
		mContext = context;
		this.messageListener = messageListener;
		messageService = new MessageApi();
		currentIdentityId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void attachViews(View convertView, RelativeLayout messageContainer) {
		// Inflated with no parent and then added to messageContainer, so the layout is attached
		// once per attachViews call.
		itemView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_poll_item, null);
		rateContainer = (LinearLayout) itemView.findViewById(R.id.vote_rate);
		modifyButton = (Button) itemView.findViewById(R.id.vote_modify_button);
		radioGroup = (LinearLayout) itemView.findViewById(R.id.vote_radio_group);
		voteButton = (Button) itemView.findViewById(R.id.vote_button);
		voteCountView = (TextView) itemView.findViewById(R.id.vote_count);
		countdownView = (TextView) itemView.findViewById(R.id.vote_countdown);
		titleView = (TextView) itemView.findViewById(R.id.vote_title);
		rateLayout = (RelativeLayout) itemView.findViewById(R.id.vote_rate_layout);
		optionLayout = (RelativeLayout) itemView.findViewById(R.id.vote_option_layout);
		resultView = (TextView) itemView.findViewById(R.id.view_vote_result);
		vLineView = (ImageView) itemView.findViewById(R.id.mx_vote_v_line);

		messageContainer.addView(itemView);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bind(final MessagePO message, boolean isMineMessage) {
		this.message = message;
		// The poll data lives on the message item. Every later step reads this vote field rather
		// than the message.
		vote = message.getMessageItemPO().getVoteVO();
		Resources res = mContext.getResources();
		String votes = String.format(res.getString(R.string.mx_ballot_count), vote.getUsers_voted());
		titleView.setText("#" + vote.getTitle() + "#");
		options = vote.getOptions();
		can_modify = vote.isCan_modify();
		has_voted = vote.isHas_voted();
		// A missing minimum or maximum defaults to "1", so a poll with neither set is treated as
		// single choice.
		min_option_quantity = vote.getMin_option_quantity() == null ? "1" : vote.getMin_option_quantity();
		max_option_quantity = vote.getMax_option_quantity() == null ? "1" : vote.getMax_option_quantity();
		String select_index = vote.getSelect_index();
		selectedIndexes = new String[] {};
		if (select_index != null) {
			if (select_index.contains(",")) {
				selectedIndexes = select_index.split(",");
			} else {
				selectedIndexes = new String[] { select_index };
			}
		}
		selectedOptions = new ArrayList<WBVoteOptionPO>();

		if (TextUtils.equals(max_option_quantity, "1") && TextUtils.equals(min_option_quantity, "1")) {
			singleChoice = true;
		} else {
			singleChoice = false;
		}
		// Three cases follow. Open and started: the result panel shows if the user has voted,
		// otherwise the votable options. Open but not started: options are shown disabled, and the
		// count view shows the end countdown in place of the vote total. Expired: results only,
		// with no modify button.
		if (isNotExpired()) {
			String countdownDate = DateUtils.formatDateString(vote.getEnd_date(), "yyyy-M-d HH:mm:ss");
			if (isStarted()) {
				countdownView.setText(String.format(res.getString(R.string.mx_vote_countdown), countdownDate));
				voteCountView.setText(votes);
				if (has_voted) {
					showRateList(options, false, false);
				} else {
					showOptionList(options, true);
				}
			} else {
				String startDate = DateUtils.formatDateString(vote.getStart_date(), "yyyy-M-d HH:mm:ss");
				countdownView.setText(String.format(res.getString(R.string.mx_vote_startup), startDate));
				voteCountView.setText(String.format(res.getString(R.string.mx_vote_countdown), countdownDate));
				showOptionList(options, false);
			}
		} else {
			countdownView.setText(R.string.mx_vote_countdown_closed);
			voteCountView.setText(votes);
			modifyButton.setVisibility(View.GONE);
			showRateList(options, true, false);
		}

		// The modify button always returns to a votable option panel. The same button reads "back"
		// when the results were opened from the result link.
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionList(options, true);
			}
		});

		// Opening the results this way passes isVoted=true, which turns the modify button into a
		// back button.
		resultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRateList(options, false, true);
			}
		});
	}

	public void showOptionList(ArrayList<WBVoteOptionPO> options, boolean canVote) {
		panelType = PanelType.OPTION;
		rateLayout.setVisibility(View.GONE);
		optionLayout.setVisibility(View.VISIBLE);
		modifyButton.setVisibility(View.GONE);
		// The selection is rebuilt from selectedIndexes below, so earlier unsent clicks are
		// dropped each time this panel is redrawn.
		selectedOptions.clear();
		if (canVote) {
			vLineView.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.VISIBLE);
			voteButton.setEnabled(true);
			voteButton.setText(R.string.mx_vote);
			voteButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		} else {
			vLineView.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.INVISIBLE);
			voteButton.setEnabled(false);
			voteButton.setText(R.string.mx_toast_vote_unStart);
			voteButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		}
		radioGroup.removeAllViews();
		for (WBVoteOptionPO option : options) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.mx_message_type_poll_radio_button_item, null);
			ImageView radioBtnImgv = (ImageView) layout.findViewById(R.id.mx_vote_option_img_radio);
			ImageView checkBtnImgv = (ImageView) layout.findViewById(R.id.mx_vote_option_img_check);
			TextView tv = (TextView) layout.findViewById(R.id.mx_vote_option_text);
			tv.setText(option.getName());

			if (singleChoice) {
				radioBtnImgv
						.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_radio_button_unchecked));
				radioBtnImgv.setVisibility(View.VISIBLE);
				checkBtnImgv.setVisibility(View.GONE);
			} else {
				checkBtnImgv
						.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_check_button_unchecked));
				radioBtnImgv.setVisibility(View.GONE);
				checkBtnImgv.setVisibility(View.VISIBLE);
			}

			radioGroup.addView(layout);

			// Options are matched by their index turned into a string, so this works only when
			// select_index holds the same decimal index values.
			if (containsIndex(selectedIndexes, option.getIndex() + "")) {
				if (singleChoice) {
					radioBtnImgv
							.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_radio_button_checked));
					radioBtnImgv.setVisibility(View.VISIBLE);
					checkBtnImgv.setVisibility(View.GONE);
				} else {
					checkBtnImgv
							.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_check_button_checked));
					radioBtnImgv.setVisibility(View.GONE);
					checkBtnImgv.setVisibility(View.VISIBLE);
				}
				selectedOptions.add(option);
			}

			// The option is stored as the row's tag, so the click handler can recover it without a
			// lookup.
			layout.setTag(option);
		}

		bindOptionClickListeners(radioGroup, canVote);
		// The vote button is grey and disabled whenever nothing is selected, whichever branch ran
		// above.
		if (selectedOptions.size() == 0) {
			voteButton.setEnabled(false);
			voteButton.setBackgroundResource(R.drawable.mx_comm_gray_button2);
		} else {
			voteButton.setEnabled(true);
			voteButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		}
		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitVote();
			}
		});
	}

	public void showRateList(ArrayList<WBVoteOptionPO> options, boolean hidden, boolean isVoted) {
		panelType = PanelType.RATE;
		optionLayout.setVisibility(View.GONE);
		rateLayout.setVisibility(View.VISIBLE);
		// hidden wins over the other flags. Otherwise the button offers "back" (isVoted), "modify"
		// (can_modify) or a disabled "voted" label, in that order.
		if (hidden) {
			modifyButton.setVisibility(View.GONE);
		} else {
			if (isVoted) {
				modifyButton.setVisibility(View.VISIBLE);
				modifyButton.setText(R.string.mx_back);
				modifyButton.setEnabled(true);
			} else if (can_modify) {
				modifyButton.setVisibility(View.VISIBLE);
				modifyButton.setText(R.string.mx_vote_modify);
				modifyButton.setEnabled(true);
			} else {
				modifyButton.setVisibility(View.VISIBLE);
				modifyButton.setText(R.string.mx_is_voted);
				modifyButton.setEnabled(false);
			}
		}

		rateContainer.removeAllViews();
		int userVoted = vote.getUsers_voted();
		for (WBVoteOptionPO option : options) {
			View progressBar = LayoutInflater.from(mContext).inflate(R.layout.mx_common_progress_bar, null);
			String optionName = option.getName();
			double percentage = 0;
			// With zero voters every option shows 0. Otherwise the share is rounded to one
			// decimal, for example 1 of 3 voters gives 33.333…, then round(333.33)/10 = 33.3. The
			// bar gets 33 and the text reads "33.3%".
			if (userVoted != 0) {
				int optionVoted = option.getUsers_count();
				percentage = optionVoted * 100.0 / userVoted;
				percentage = (double) Math.round(percentage * 10) / 10;
			}

			TextView descView = (TextView) progressBar.findViewById(R.id.option_desc);
			ProgressBar progressBarView = (ProgressBar) progressBar.findViewById(R.id.progress_bar);
			TextView rateView = (TextView) progressBar.findViewById(R.id.rate);
			progressBarView.setProgress((int) percentage);
			descView.setText(optionName);
			rateView.setText(percentage + "%");
			rateContainer.addView(progressBar);
		}
	}

	public void submitVote() {
		// The expiry check is repeated here because the panel may have been drawn before the end
		// time passed.
		if (isNotExpired()) {
			if (selectedOptions.size() == 0) {
				AppUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_toast_vote_select_needed),
						Toast.LENGTH_SHORT);
				return;
			}
			// A minimum of "0" or the no-limit text skips the count check. Any other minimum must
			// parse as an integer, for example "2" rejects a single ticked option with the
			// min-limit toast.
			if ((TextUtils.equals("0", min_option_quantity)
					|| TextUtils.equals(mContext.getResources().getString(R.string.mx_poll_option_no_limit),
							min_option_quantity))
					|| (selectedOptions.size() >= Integer.parseInt(min_option_quantity))) {
				WBVoteAttachmentPO voteVO = message.getMessageItemPO().getVoteVO();
				// Indexes are joined with a trailing comma, for example options 0 and 2 send
				// "0,2,".
				StringBuilder sb = new StringBuilder();
				for (WBVoteOptionPO option : selectedOptions) {
					sb.append(option.getIndex());
					sb.append(",");
				}

				// has_voted is passed so the service can tell a first vote from a changed vote.
				// The callback's extra arguments give the title and text of its in-progress
				// display.
				messageService.vote(voteVO.getApi_url(), sb.toString(), has_voted,
						new ApiCallback(mContext, true,
								mContext.getResources().getString(R.string.mx_warning_dialog_title),
								mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void success(Object o) {
								super.success(o);
								String toastStr = null;
								// Only a returned poll object replaces the message's poll and
								// triggers messageDataChange. Any other result leaves the data as
								// it was.
								if (o instanceof WBVoteAttachmentPO) {
									message.getMessageItemPO().setVoteVO((WBVoteAttachmentPO) o);
									messageListener.messageDataChange(message);
									toastStr = mContext.getResources().getString(R.string.mx_toast_vote_success);
								}
								AppUtils.showToast(mContext, toastStr, Toast.LENGTH_SHORT);
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
								AppUtils.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
							}
						});
			} else {
				String toastStr = String.format(mContext.getResources().getString(R.string.mx_toast_min_limit_count),
						min_option_quantity);
				AppUtils.showToast(mContext, toastStr, Toast.LENGTH_SHORT);
			}
		} else {
			AppUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_toast_vote_expired),
					Toast.LENGTH_SHORT);
		}
	}

	private boolean isStarted() {
		long currentTime = System.currentTimeMillis();
		// A poll with no start date counts as started.
		return vote.getStart_date() == null || (currentTime >= parseTime(vote.getStart_date()));
	}

	private boolean isNotExpired() {
		// parseTime gives 0 when the end date cannot be formatted, so such a poll always counts as
		// expired.
		return System.currentTimeMillis() < parseTime(vote.getEnd_date());
	}

	/**
	 * Attaches one click handler per option row. Each handler shares selectedOptions with
	 * showOptionList and submitVote, and re-checks canVote on every click.
	 */
	private void bindOptionClickListeners(final LinearLayout radioLayout, final boolean canVote) {
		int childCount = radioLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View linearLayout = radioLayout.getChildAt(i);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!canVote) {
						AppUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_toast_vote_unStart),
								Toast.LENGTH_SHORT);
						return;
					}
					if (singleChoice) {
						if (selectedOptions.size() != 0) {
							// The previous choice is found by using its option index as the row
							// position. This requires option indexes to match their order in the
							// options list, starting from 0.
							int selectedIndex = selectedOptions.get(0).getIndex();
							selectedOptions.clear();
							LinearLayout selectedLayout = (LinearLayout) radioLayout.getChildAt(selectedIndex);
							ImageView unCheckedImgv = (ImageView) selectedLayout
									.findViewById(R.id.mx_vote_option_img_radio);
							unCheckedImgv.setBackgroundDrawable(
									mContext.getResources().getDrawable(R.drawable.mx_radio_button_unchecked));
						}

						WBVoteOptionPO option = (WBVoteOptionPO) v.getTag();
						selectedOptions.add(option);
						ImageView checkedImgv = (ImageView) v.findViewById(R.id.mx_vote_option_img_radio);
						checkedImgv
								.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_radio_button_checked));
					} else {
						ImageView optionCheckImgv = (ImageView) v.findViewById(R.id.mx_vote_option_img_check);
						WBVoteOptionPO option = (WBVoteOptionPO) v.getTag();
						// Tapping a ticked option unticks it. A new tick is refused with a toast
						// once the count reaches a numeric maximum, for example a fourth tick when
						// the maximum is "3".
						if (selectedOptions.contains(option)) {
							selectedOptions.remove(option);
							optionCheckImgv.setBackgroundDrawable(
									mContext.getResources().getDrawable(R.drawable.mx_check_button_unchecked));
						} else if (!(TextUtils.equals("0", max_option_quantity))
								&& !(TextUtils.equals(
										mContext.getResources().getString(R.string.mx_poll_option_no_limit),
										max_option_quantity))
								&& (selectedOptions.size() >= Integer.parseInt(max_option_quantity))) {
							String toastStr = String.format(
									mContext.getResources().getString(R.string.mx_toast_max_limit_count),
									max_option_quantity);
							AppUtils.showToast(mContext, toastStr, Toast.LENGTH_SHORT);
						} else {
							selectedOptions.add(option);
							optionCheckImgv.setBackgroundDrawable(
									mContext.getResources().getDrawable(R.drawable.mx_check_button_checked));
						}
					}

					// Keeps the vote button in step with the selection after every click.
					if (selectedOptions.isEmpty()) {
						voteButton.setEnabled(false);
						voteButton.setBackgroundResource(R.drawable.mx_comm_gray_button2);
					} else {
						voteButton.setEnabled(true);
						voteButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
					}
				}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
	private long parseTime(String date) {
		// The date is first normalised to the "yyyy-M-d HH:mm:ss" pattern. An empty or null result
		// maps to 0 instead of being parsed.
		String formattedDate = DateUtils.formatDateString(date, "yyyy-M-d HH:mm:ss");
		if (formattedDate == null || "".equals(formattedDate)) {
			return 0;
		}
		return DateUtils.parseDateTime(formattedDate);
	}

	/**
	 * Confirmation dialog. Pressing OK dismisses it and then submits the current selection through
	 * submitVote.
	 */
	private void showCannotModifyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.mx_prompt_info));
		builder.setMessage(R.string.mx_can_not_modify);
		builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				submitVote();
			}
		});
		builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Linear scan over the saved index strings. Returns false for an empty array.
	 */
	private boolean containsIndex(String[] selectedIndexes, String optionIndex) {
		boolean contained = false;
		for (String index : selectedIndexes) {
			if (TextUtils.equals(index, optionIndex)) {
				contained = true;
				break;
			}
		}
		return contained;
	}

}
