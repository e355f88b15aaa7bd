/*
 * Runs a chat screen for one contact: the contact id, title and avatar come from the launching
 * intent, and messages load into a swipeable list through injected commands that report back to
 * onComplete with a string result code. Loading is paged: pull-to-refresh sends the id of the
 * first cached message after sorting, and lastId remembers that id so the list can scroll back to
 * it when "ListFilterComplete" arrives. Typing updates the character, message-count and coin-price
 * labels. A picture chosen from the chattycoins grid is attached to the next send and adds one
 * coin. Push broadcasts for the open contact reload the list, and most other pushes become system
 * notifications.
 */
package com.belnonix.controller.messages.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.belnonix.R;
import com.belnonix.controller.messages.adapters.DeletableSwipeMenuCreator;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.controller.messages.adapters.ChatListAdapter;
import com.belnonix.controller.messages.adapters.ChattycoinsAdapter;
import com.belnonix.controller.messages.command.DeleteMessageCommand;
import com.belnonix.controller.messages.command.LoadChatMessagesCommand;
import com.belnonix.controller.messages.command.RefreshMoneyStatsCommand;
import com.belnonix.controller.messages.command.SendChatMessageCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.ChattycoinPicture;
import com.belnonix.model.api.communication.ChatRequest;
import com.belnonix.model.api.communication.SendChatRequest;
import com.belnonix.model.api.communication.SimpleMessageRequest;
import com.belnonix.model.api.push.MessagePushResponse;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.model.local.Measurement;
import com.belnonix.model.results.IntentResult;
import com.belnonix.utils.design.CellMeasurementsUtil;
import com.belnonix.utils.network.NotificationUtil;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ChatActivity extends SwipableMenuActivity implements View.OnClickListener, View.OnFocusChangeListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Position of the delete entry in the swipe menu; the menu listener ignores taps on any other
	 * index.
	 */
	private static final int DELETE_INDEX = 0;

	@Inject
	protected SendChatMessageCommand sendChatMessage;

	@Inject
	protected LoadChatMessagesCommand loadChatMessages;

	public static final String CURRENT_FRIENDS_ID = "CurrentFriendsId";

	public static final String TITLE = "DETAIL_TITLE";

	public static final String CURRENT_FRIENDS_AVATAR = "CurrentFriendsAvatar";
	
	/**
	 * Contact id for which onSendClick returns without sending anything.
	 */
	public static final String SYSTEM_MESSAGE_ID = "0";

	/**
	 * The first_id sent with the latest load request. scrollList reads it to choose a row and then
	 * sets it to null. The first load in setup replaces the initial "-1" with null before any
	 * scroll can run.
	 */
	private String lastId = "-1";

	private ChatListAdapter adapter;

	private String currentFriendsId;

	private String currentFriendsName;

	@Inject
	protected CellMeasurementsUtil cellMeasurementsUtil;

	@Inject
	protected UserManager userManager;

	@Inject
	protected ContactManager contactManager;

	@Inject
	protected DeleteMessageCommand deleteMessage;

	@Inject
	protected RefreshMoneyStatsCommand refreshMoneyStats;

	@Inject
	protected ApiParser parser;

	@Inject
	protected NotificationUtil notificationUtil;

	/**
	 * Picture picked in the grid. Its id is sent as the request pattern in onSendClick, and
	 * onRemoveClick clears it.
	 */
	private ChattycoinPicture chosenChattycoin;

	@InjectView(R.id.message_refresh)
	protected SwipeRefreshLayout swipeRefresh;

	@InjectView(R.id.send_btn)
	protected View btnSend;

	@InjectView(R.id.remove_btn)
	protected View btnRemove;

	@InjectView(R.id.keyboard_btn)
	protected View btnKeyboard;

	@InjectView(R.id.icons_btn)
	protected View btnIcons;

	@InjectView(R.id.chattyprice_img)
	protected View imgChattyImage;

	@InjectView(R.id.title_lbl)
	protected TextView lblTitle;

	@InjectView(R.id.chat_coins_lbl)
	protected TextView lblCoins;

	@InjectView(R.id.chars_count_lbl)
	protected TextView lblCharsCount;

	@InjectView(R.id.messages_count_lbl)
	protected TextView lblMessagesCount;
	
	@InjectView(R.id.free_messages_lbl)
	protected TextView lblFreeMessagesCount;

	@InjectView(R.id.message_input)
	protected EditText inputMessage;

	@InjectView(R.id.preview_img)
	protected ImageView imgPreview;

	@InjectView(R.id.chattycoins_grid)
	protected GridView gridChattycoins;

	@InjectView(R.id.chattycoins_panel)
	protected View panelChattycoins;

	@InjectView(R.id.message_list)
	protected SwipeMenuListView listMessages;

	@InjectResource(R.string.title_activity_chat)
	protected String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat);

		setup();
	}

	@Override
	protected void setup() {
		super.setup();
		setupSwipeRefresh();

		// The order matters: setupClientId and setupTitle must run before setupAdapter, because
		// the adapter is built from currentFriendsId and currentFriendsName.
		Intent intent = getIntent();
		setupClientId(intent);
		setupTitle(intent);
		setupAdapter(intent);
		setupInputText();
		setupListListener();
		setupChattycoinsPanel();
		// Empties the cached messages before loading, so setupOlderChatMessages never pages from
		// another chat's messages.
		resetChatMessages();
		setupChatMessages();
		setupButtons();
		
		// The screen opens with the chattycoins panel and keyboard button hidden and the icons
		// button shown.
		manageChattycoinsPanelVisibility(false);
	}

	private void setupSwipeRefresh() {
		swipeRefresh.setOnRefreshListener(this);

		// All four spinner colours and the background are transparent, so the pull gesture shows
		// no visible progress; onRefresh also turns refreshing off at once.
		swipeRefresh.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);

		swipeRefresh.setProgressBackgroundColor(android.R.color.transparent);
	}

	private void resetChatMessages() {
		contactManager.setChatMessages(new ArrayList<ChatMessage>());
	}

	private void setupButtons() {
		btnSend.setOnClickListener(this);
		btnRemove.setOnClickListener(this);
		inputMessage.setOnClickListener(this);
		btnIcons.setOnClickListener(this);
		btnKeyboard.setOnClickListener(this);
	}

	private void setupChattycoinsPanel() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.chattycoins_view, null);

		// The grid's column width comes from the measured size of one inflated chattycoin cell.
		Measurement measure = cellMeasurementsUtil.measureCell(this, view);

		gridChattycoins.setColumnWidth(measure.getWidth());

		ChattycoinsAdapter chattycoinsAdapter = new ChattycoinsAdapter(this, contactManager.getChattycoinPictures(), this);
		gridChattycoins.setAdapter(chattycoinsAdapter);

		gridChattycoins.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChattycoinPicture item = (ChattycoinPicture) gridChattycoins.getItemAtPosition(position);

				// Items with no picture are ignored, so the previous choice and price stay as they
				// were.
				if (item != null && item.getPicture() != null) {
					chosenChattycoin = item;
					enableRemoveBtn(true);

					loadPhoto(ApiUrls.SERVER_WEB + item.getPicture(), "ChattycoinPreview", imgPreview);
				}
			}
		});

	}

	/**
	 * Shows the cached bitmap for the modified URL if there is one. Otherwise it shows the
	 * placeholder, runs LoadPictureFromUrlCommand, and reads the cache again when the command
	 * completes. On error the placeholder stays.
	 */
	private void loadPhoto(String url, String keyMod, ImageView imgTarget) {
		final ImageLoadInput input = new ImageLoadInput();
		input.setUrl(url);
		input.setKeyMod(keyMod);
		input.setMaskId(R.drawable.chattycoin_placeholder);

		Bitmap bmp = contactManager.getBitmap(input.getModifiedUrl());
		if (bmp != null) {
			imgTarget.setImageBitmap(bmp);
			return;
		} else {
			imgTarget.setImageResource(input.getMaskId());
		}

		LoadPictureFromUrlCommand loadPicture = new LoadPictureFromUrlCommand();
		// The command is created with new, so its injected fields must be filled in before
		// execute.
		RoboGuice.injectMembers(this, loadPicture);

		loadPicture.execute(this, new OnSimpleCompleteListener() {
			@Override
			public void onComplete(SimpleCompleteResult result) {
				Bitmap bmp = contactManager.getBitmap(input.getModifiedUrl());
				if (bmp != null) {
					imgTarget.setImageBitmap(bmp);
				}
			}

			@Override
			public void onError(String resultCode, Exception e) {

			}

		}, input);
	}

	/**
	 * Scrolls to the row for lastId. If the adapter reports INVALID_POSITION, it falls back to the
	 * last row; with an empty list that gives -1, and nothing is scrolled. Setting lastId to null
	 * afterwards means the id is used for one filter pass only.
	 */
	private void scrollList() {
		int position = adapter.getItemPositionById(lastId);

		if (position == ChatListAdapter.INVALID_POSITION) {
			position = adapter.getCount() - 1;
		}
		if (position >= 0) {
			scrollList(position);
		}

		lastId = null;
	}

	/**
	 * Selects the given position on the UI thread.
	 */
	private void scrollList(final int pos) {

		// Posting queues setSelection to run later on the UI thread, after the list has taken in
		// the current adapter change.
		listMessages.post(new Runnable() {
			@Override
			public void run() {
				listMessages.setSelection(pos);
			}
		});

	}

	private void setupListListener() {
		listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on any message hides the soft keyboard, through the not-focused path of
				// onFocusChange.
				onFocusChange(view, false);
			}
		});

		DeletableSwipeMenuCreator creator = new DeletableSwipeMenuCreator(this);
		listMessages.setMenuCreator(creator);
		
		listMessages.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				if (index != DELETE_INDEX) {
					return false;
				}
				
				return onItemDelete(position);
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
	}

	/**
	 * Returns false when nothing is at the position. Otherwise it sends a delete request with the
	 * message id and the current contact id. The list is filtered again in onComplete when
	 * "DeleteMessagesComplete" arrives.
	 */
	private boolean onItemDelete(int position) {		
		Object itemObj = listMessages.getItemAtPosition(position);
		
		if (itemObj == null)
			return false;
		
		ChatMessage item = (ChatMessage)itemObj;

		SimpleMessageRequest request = new SimpleMessageRequest();
		request.setMsg_id(item.getId());

		deleteMessage.execute(this, this, request, currentFriendsId);
		
		return true;
	}

	private void setupClientId(Intent intent) {
		currentFriendsId = intent.getStringExtra(CURRENT_FRIENDS_ID);
		// A missing extra becomes an empty string, so the equals calls in onSendClick and
		// compareContactIds never run on null.
		currentFriendsId = currentFriendsId == null ? "" : currentFriendsId;
	}

	private void resetInputText() {
		inputMessage.setText("");
		handleTextChange();
	}

	private void setupInputText() {
		inputMessage.setOnFocusChangeListener(this);

		inputMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				handleTextChange();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clearing the text also fills the count and price labels for the first time through
		// handleTextChange.
		resetInputText();
	}

	@Override
	public void onRefresh() {
		swipeRefresh.setRefreshing(false);

		drawerSlidingMenu.onResume();

		// Pull-to-refresh asks for the page before the first cached message instead of reloading
		// the latest one.
		setupOlderChatMessages(true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			return;

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
	}

	private void setupAdapter(Intent intent) {
		String currentFriendsAvatarUrl = intent.getStringExtra(CURRENT_FRIENDS_AVATAR);
		currentFriendsAvatarUrl = currentFriendsAvatarUrl == null ? "" : currentFriendsAvatarUrl;

		adapter = new ChatListAdapter(this, this, currentFriendsAvatarUrl, currentFriendsId, currentFriendsName);
		listMessages.setAdapter(adapter);
	}

	private void setupTitle(Intent intent) {
		String titleText = intent.getStringExtra(TITLE);

		if (titleText == null || titleText.isEmpty()) {
			titleText = title;
		}

		lblTitle.setText(titleText);
		currentFriendsName = titleText;
	}

	private void setupChatMessages() {
		setupChatMessages(true);
	}

	private void setupChatMessages(boolean showProgress) {
		setupChatMessages(showProgress, null);
	}

	/**
	 * Takes the id at index 0 after parser.sortList and sends it as first_id. If the cache is
	 * empty, or that message or its id is null, it falls back to a plain load with a null
	 * first_id.
	 */
	private void setupOlderChatMessages(boolean showProgress) {
		List<ChatMessage> chatMessages = contactManager.getChatMessages();

		if (chatMessages == null || chatMessages.isEmpty()) {
			setupChatMessages(showProgress, null);
			return;
		}

		parser.sortList(chatMessages);

		ChatMessage firstMessage = chatMessages.get(0);

		if (firstMessage == null || firstMessage.getId() == null) {
			setupChatMessages(showProgress, null);
			return;
		}

		setupChatMessages(showProgress, firstMessage.getId());
	}

	private void setupChatMessages(boolean showProgress, String id) {
		ChatRequest request = new ChatRequest();
		request.setContact_id(currentFriendsId);
		request.setFirst_id(id);

		// Remembering the requested id lets scrollList keep that message in view after the older
		// page is inserted above it.
		lastId = id;
		loadChatMessages.setNotSilent(showProgress);

		loadChatMessages.execute(this, this, request);
	}

	private void handleTextChange() {
		int length = inputMessage.length();

		// Counts characters in the current 320-character segment. For example, 0 gives 0, 320
		// gives 320 (not 0, because length is above zero), 321 gives 1, and 650 gives 10.
		int charsCount = length % 320;
		charsCount = charsCount == 0 && length > 0 ? 320 : charsCount;

		lblCharsCount.setText(Integer.toString(charsCount));

		// Ceiling division in integer arithmetic. For example, 0 chars gives 0 messages, 320 gives 1
		// and 321 gives 2.
		int messageCount = (length + (320 - 1)) / 320;
		lblMessagesCount.setText(Integer.toString(messageCount));

		// imgChattyImage is enabled only while a picture is chosen (see enableRemoveBtn), and that
		// adds one coin. Each message segment costs five. For example, 321 characters with a
		// picture gives 2 messages, so 1 + 10 = 11 coins.
		int priceInCoins = (imgChattyImage.isEnabled() ? 1 : 0);
		priceInCoins += 5 * messageCount;

		lblCoins.setText(Integer.toString(priceInCoins));
		
		// The free-messages label shows userManager.getPrice() unchanged.
		int messageCountLeft = userManager.getPrice();

		lblFreeMessagesCount.setText(Integer.toString(messageCountLeft));
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Filtering again on each resume refreshes the list, and the "ListFilterComplete" case
		// then scrolls it.
		filterCases();
		notificationUtil.cancelNotification(this);
	}

	private void filterCases() {
		adapter.getFilter().filter("");
	}

	/**
	 * Dispatches the result codes of commands and broadcasts after the superclass has handled
	 * them. A null result or null code is ignored. Codes with no case here do nothing.
	 */
	@Override
	public void onComplete(SimpleCompleteResult result) {
		super.onComplete(result);

		if (result == null || result.getResultCode() == null)
			return;

		switch (result.getResultCode()) {
		case "RefreshDataComplete":
			handleTextChange();
			break;

		case "ChatMessagesLoadComplete":
			onChatMessagesLoadComplete();
			break;

		case "ChatMessageSendComplete":
			onSendMessageComplete();
			break;

		case "DeleteMessagesComplete":
			filterCases();
			break;

		case "AddedToBlackList":
			finish();
			break;

		case "FriendInvited":
			drawerSlidingMenu.onResume();
			break;
		
		case "InviteFriendComplete":
			onNewMessageBroadcastRefresh();
			break;
			
		case "FriendsInviteBroadcast":
			onFriendsInvite(result);
			break;
			
		case "ListHasChanged":
			drawerSlidingMenu.onResume();
			// An external list change reloads without a progress indicator.
			setupChatMessages(false);
			break;

		case "DrawerSlides":
			hideKeyboard();
			break;

		case "ListFilterComplete":
			scrollList();
			break;

		case "CheckInvitationStatusComplete":
			setupChatMessages();
			break;
		case "ChatChanged":
			// An IntentResult switches this screen to another contact in place; a "ChatChanged"
			// result of any other type closes the activity.
			if (result instanceof IntentResult) {
				onChatChanged((IntentResult) result);
				break;
			}
			finish();
			break;
		}
		
	}
	
	/**
	 * Parses the push like onNewMessageBroadcast does, but it only reloads when the push is for
	 * the open contact and never posts a notification.
	 */
	private void onFriendsInvite(SimpleCompleteResult result) {
		if (result == null || !(result instanceof StringResult)) {
			refreshDrawerSlidingMenu();
			return;
		}

		String pushString = ((StringResult) result).getTextResult();
		MessagePushResponse messagePush = notificationUtil.parseMessage(pushString);
		if (messagePush == null || messagePush.getData() == null) {
			refreshDrawerSlidingMenu();
			return;
		}

		if (compareContactIds(messagePush.getData().getContactId())) {
			onNewMessageBroadcastRefresh();
		}
	}

	private void onSendMessageComplete() {
		filterCases();

		drawerSlidingMenu.onResume();
		// onSendClick has already cleared the input; clearing it again also empties any text typed
		// while the send was in progress.
		inputMessage.setText("");
	}

	@Override
	protected void onNewMessageBroadcast(SimpleCompleteResult result) {
		if (result == null || !(result instanceof StringResult)) {
			refreshDrawerSlidingMenu();
			return;
		}

		String pushString = ((StringResult) result).getTextResult();
		MessagePushResponse messagePush = notificationUtil.parseMessage(pushString);
		if (messagePush == null || messagePush.getData() == null) {
			refreshDrawerSlidingMenu();
			return;
		}

		// Pushes for the open chat reload it quietly. Pushes for other contacts are shown as
		// system notifications.
		if (compareContactIds(messagePush.getData().getContactId())) {
			onNewMessageBroadcastRefresh();
		} else {
			notificationUtil.sendNotification(this, messagePush);
		}
	}

	@Override
	protected void onFriendsStatusUpdate(SimpleCompleteResult result) {
		// The drawer is refreshed before any check, so even unparsable pushes update it.
		drawerSlidingMenu.onResume();

		if (result == null || !(result instanceof StringResult)) {
			refreshDrawerSlidingMenu();
			return;
		}

		String pushString = ((StringResult) result).getTextResult();
		MessagePushResponse messagePush = notificationUtil.parseMessage(pushString);
		if (messagePush == null || messagePush.getData() == null) {
			refreshDrawerSlidingMenu();
			return;
		}

		if (compareContactIds(messagePush.getData().getContactId())) {
			onNewMessageBroadcastRefresh();
		} else {
			notificationUtil.sendNotification(this, messagePush);
		}
	}

	/**
	 * Returns false if either id is null, so a push without a contact id never reloads the chat.
	 */
	private boolean compareContactIds(String id) {
		if (currentFriendsId == null || id == null)
			return false;

		return currentFriendsId.equals(id);
	}

	private void onNewMessageBroadcastRefresh() {
		refreshDrawerSlidingMenu();
		setupChatMessages(false);
	}

	private void onChatMessagesLoadComplete() {
		filterCases();
		refreshEverythingBesidesList();
	}

	/**
	 * Stops the refresh spinner and runs RefreshMoneyStatsCommand, which passes this activity as
	 * its listener. The message list itself is left to the filter.
	 */
	private void refreshEverythingBesidesList() {
		drawerSlidingMenu.onResume();
		swipeRefresh.setRefreshing(false);

		refreshMoneyStats.execute(this, this);
	}

	private void onChatChanged(IntentResult result) {
		if (result.getIntent() == null)
			return;

		drawerSlidingMenu.closeDrawers();

		// Same order as setup: title and client id first, because setupAdapter reads
		// currentFriendsName and currentFriendsId.
		setupTitle(result.getIntent());
		setupClientId(result.getIntent());
		setupAdapter(result.getIntent());

		// As in setup, so paging does not start from the previous contact's oldest id.
		resetChatMessages();
		setupChatMessages();
		resetInputText();
	}

	/**
	 * Any command error only stops the refresh spinner; nothing is shown to the user.
	 */
	@Override
	public void onError(String resultCode, Exception e) {
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icons_btn:
			onIconsClick();
			break;

		case R.id.keyboard_btn:
			onKeyboardClick();
			break;

		case R.id.remove_btn:
			onRemoveClick();
			break;

		case R.id.send_btn:
			onSendClick();
			break;

		case R.id.message_input:
			// Only the panel is hidden here; the keyboard and icons buttons keep their current
			// visibility.
			panelChattycoins.setVisibility(View.GONE);
			break;
		}
	}

	private void onKeyboardClick() {
		manageChattycoinsPanelVisibility(false);
	}

	private void onIconsClick() {
		hideKeyboard();
		manageChattycoinsPanelVisibility(true);
	}

	/**
	 * The panel and the keyboard button are shown together, and the icons button is always in the
	 * opposite state, so just one toggle is visible.
	 */
	private void manageChattycoinsPanelVisibility(boolean isOpen) {
		panelChattycoins.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		btnKeyboard.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		btnIcons.setVisibility(isOpen ? View.GONE : View.VISIBLE);
	}

	/**
	 * Drops the chosen picture and restores the placeholder. enableRemoveBtn(false) also removes
	 * the one-coin surcharge from the price label.
	 */
	private void onRemoveClick() {
		enableRemoveBtn(false);

		imgPreview.setImageResource((R.drawable.chattycoin_placeholder));
		chosenChattycoin = null;
	}

	/**
	 * The enabled state of imgChattyImage is the flag that handleTextChange reads, so the price
	 * has to be recomputed after it changes.
	 */
	private void enableRemoveBtn(boolean isEnable) {
		btnRemove.setEnabled(isEnable);
		imgChattyImage.setEnabled(isEnable);
		handleTextChange();
	}

	private void onSendClick() {
		if (currentFriendsId.equals(SYSTEM_MESSAGE_ID))
			return;
		
		notificationUtil.cancelNotification(this);

		String input = inputMessage.getText().toString();

		// Input made only of whitespace is ignored. The message itself is sent untrimmed, because
		// the text is read again when the request is built.
		if (input == null || input.trim().isEmpty())
			return;

		hideKeyboard();

		SendChatRequest request = new SendChatRequest();

		request.setSendto(currentFriendsId);
		request.setMessage(inputMessage.getText().toString());
		request.setSubject("");
		request.setTypeOf("1"); // don't change it!

		if (chosenChattycoin != null) {
			// With no chosen picture, setPattern is not called and the request carries no pattern.
			request.setPattern(chosenChattycoin.getId());
		}

		sendChatMessage.execute(this, this, request);

		// Clearing the text fires the watcher, which resets the count labels. onRemoveClick then
		// clears the picture and recomputes the price.
		inputMessage.setText("");

		if (panelChattycoins.getVisibility() == View.VISIBLE) {
			onKeyboardClick();
		}
		onRemoveClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter can still be null if the activity is destroyed before setupAdapter has run.
		if (adapter != null) {
			adapter.recycleMask();
		}
	}
}
