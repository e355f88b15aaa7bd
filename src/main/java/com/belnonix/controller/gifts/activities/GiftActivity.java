/*
 * Screen for choosing a gift and sending it to the contact whose id comes in the intent. Three
 * spinners are chained. Picking a gender enables the category spinner. Picking a category requests
 * the present list for that gender and category, and the result fills and enables the gift
 * spinner, whose selection sets the shown image and the coin total. Each change higher in the
 * chain resets what lies below it to an empty, disabled gift list and the start image. The
 * activity is the listener for both commands and tells a loaded list from a sent gift by result
 * code; after a successful send, a dialog closes the screen.
 */
package com.belnonix.controller.gifts.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.controller.gifts.adapters.GiftAdapter;
import com.belnonix.controller.gifts.commands.PresentListCommand;
import com.belnonix.controller.gifts.commands.SendGiftCommand;
import com.belnonix.controller.setup.adapters.ValidatorAdapter;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.PresentObject;
import com.belnonix.model.api.communication.PresentListRequest;
import com.belnonix.model.api.communication.SendChatRequest;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.utils.design.KeyboardUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class GiftActivity extends PushableActivity implements OnSimpleCompleteListener,
        View.OnClickListener, View.OnTouchListener {

    /**
     * Intent extra key for the recipient's contact id, which is read in setup and later sent as
     * the gift's recipient.
     */
    public static final String CONTACT_ID = "ContactId";
	public static final int START_IMAGE = R.drawable.dashboard_gift;

    @InjectView(R.id.spinner_gender)
    protected Spinner mGenderSpinner;
    @InjectView(R.id.spinner_categorie)
    protected Spinner mCategorieSpinner;
    @InjectView(R.id.spinner_gift)
    protected Spinner mGiftSpinner;

    @InjectResource(R.array.gender_ids)
    protected String[] genderIds;
    @InjectResource(R.array.gender_searched)
    protected String[] genderTypes;

    @InjectResource(R.array.categorie_ids)
    protected String[] categorieIds;
    @InjectResource(R.array.categorie)
    protected String[] categorieTypes;

    @Inject
    protected PresentListCommand presentListCommand;

    @Inject
    protected SendGiftCommand sendGiftCommand;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected KeyboardUtil keyboardUtil;

    @InjectResource(R.string.please_choose)
    protected String pleaseChoose;

    @Inject
    protected DialogUtil dialogUtil;

    @InjectView(R.id.left_menu_btn)
    protected View btnBack;

    @InjectView(R.id.imageGift)
    protected ImageView imageGift;
    @InjectView(R.id.message_input)
    private EditText tvMessage;
    @InjectView(R.id.messages_count_lbl)
    private TextView tvMessageCount;
    @InjectView(R.id.chat_coins_lbl)
    private TextView tvCoins;
    @InjectView(R.id.chars_count_lbl)
    private TextView tvChars;
    private String contactId;
    private GiftAdapter giftAdapter;
    /**
     * Backing list of the gift spinner. After a load, index 0 is a placeholder, so spinner
     * positions map directly onto it. It stays null until the first list arrives.
     */
    public ArrayList<PresentObject> presentsArray;
    private ValidatorAdapter categoryAdapter;
    private ValidatorAdapter genderAdapter;

    /**
     * Price of the currently selected gift. The coin label always shows giftPrice, plus 5 while
     * the message is non-empty. For example, a price of 20 with the message "hi" shows 25, and
     * clearing the message shows 20.
     */
    int giftPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        setup();
    }

    /**
     * Wires the back and send buttons, starts the gift spinner disabled with a coin total of 0,
     * then builds the three spinners and the message counter.
     */
    private void setup() {
        btnBack.setOnClickListener(this);

        readContactIdFromIntent();

        findViewById(R.id.send_btn).setOnClickListener(this);

        mGiftSpinner.setEnabled(false);

        keyboardUtil.hideKeyboard(this, tvMessage);

        tvCoins.setText("0");
		
		setStartImage();

        setupSpinners();

        setupMessage();
    }
	
		private void setStartImage() {
		imageGift.setImageResource(START_IMAGE);
	}

    private void setupMessage() {
        tvMessage.addTextChangedListener(new TextWatcher() {
            // Recomputes on every edit: a non-empty message counts as one message. For example,
            // typing "hello" with giftPrice 10 shows a message count of 1, coins of 15 and 5
            // characters.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int messageLength = tvMessage.getText().length();
                if (messageLength > 0) {
                    tvMessageCount.setText("1");
                    tvCoins.setText("" + (giftPrice + 5));
                } else {
                    tvMessageCount.setText("0");
                    tvCoins.setText("" + (giftPrice));
                }
                tvChars.setText("" + messageLength);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void readContactIdFromIntent() {
        contactId= getIntent().getStringExtra(CONTACT_ID);
    }

    /**
     * Stores the price so later text edits keep the same total. With price 0 the result matches the
     * general rule: 0 for an empty message, 5 otherwise.
     */
    private void clearCoinsOrAdd(int price){
        giftPrice = price;
        if (price == 0){
            if(tvMessage.getText().length()==0){
                tvCoins.setText("0");
            }else
                tvCoins.setText("5");
        }else{
            if(tvMessage.getText().length()==0){
                tvCoins.setText("" + price);
            }else
                tvCoins.setText("" + (price+5));
        }
    }

    /**
     * Gender and category use ValidatorAdapter over the label arrays. The matching id arrays are
     * indexed by the same positions when a list is requested, so each id array must line up with
     * its label array.
     */
    private void setupSpinners() {
        genderAdapter = new
                ValidatorAdapter(this, genderTypes);
        mGenderSpinner.setAdapter(genderAdapter);
        mGenderSpinner.setOnTouchListener(this);
        mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any gender change throws away the loaded gifts by setting a new empty adapter.
                // It also resets the category to position 0 and the coin total to the message
                // surcharge alone.
                giftAdapter = new GiftAdapter(GiftActivity.this, new ArrayList<PresentObject>());
                mGiftSpinner.setAdapter(giftAdapter);
                mGiftSpinner.setSelection(0);
                imageGift.setImageResource(START_IMAGE);
                mCategorieSpinner.setSelection(0);
                clearCoinsOrAdd(0);

                // Position 0 counts as no gender chosen, so the category and gift spinners are
                // locked.
                if (position == 0) {
                    mGiftSpinner.setEnabled(false);
                    mCategorieSpinner.setEnabled(false);
                } else {
                    mCategorieSpinner.setEnabled(true);
					setStartImage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categoryAdapter = new
                ValidatorAdapter(this, categorieTypes);
        mCategorieSpinner.setAdapter(categoryAdapter);
        mCategorieSpinner.setOnTouchListener(this);
        mCategorieSpinner.setEnabled(false);
        mCategorieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                giftAdapter = new GiftAdapter(GiftActivity.this, new ArrayList<PresentObject>());
                mGiftSpinner.setAdapter(giftAdapter);
                mGiftSpinner.setSelection(0);
                clearCoinsOrAdd(0);
				setStartImage();

                // The gift spinner stays disabled until onComplete delivers a list, and category
                // position 0 requests nothing.
                mGiftSpinner.setEnabled(false);
                if (position == 0) {
                } else {
                    // The gender id comes from the current gender position. For example, gender
                    // position 2 and category position 3 send genderIds[2] and categorieIds[3].
                    onGetNewGifts(
                            genderIds[mGenderSpinner.getSelectedItemPosition()],
                            categorieIds[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        giftAdapter = new GiftAdapter(this, new ArrayList<PresentObject>());
        mGiftSpinner.setAdapter(giftAdapter);
        mGiftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of the list, such as while the empty reset
                // adapter is shown or before any list has loaded.
                if (presentsArray == null || presentsArray.size() <= position)
                    return;
                PresentObject presentObject = presentsArray.get(position);
                // An entry without a picture shows the start image, and the coin total counts its
                // price, not the previous gift's.
                if (presentObject == null || presentObject.picture == null) {
					imageGift.setImageResource(START_IMAGE);
                    clearCoinsOrAdd(presentObject == null ? 0 : presentObject.price);
                    return;
                }

                // The price is applied before the image starts loading, so the total updates at
                // once.
                clearCoinsOrAdd(presentObject.price);
                loadPhoto(presentObject.picture, imageGift);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGiftSpinner.setOnTouchListener(this);
        mGiftSpinner.setEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the spinner still handles the touch itself; the touch only hides the
        // keyboard before the dropdown opens.
        keyboardUtil.hideKeyboard(this, tvMessage);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_menu_btn:
                onBackPressed();
                break;
            case R.id.send_btn:
                onSendGift();
                break;
            default:
                break;
        }
    }

    private void onGetNewGifts(String gender, String category) {
        PresentListRequest request = new PresentListRequest();

        request.categoryGender = gender;
        request.category = category;

        presentListCommand.execute(this, this, request);
    }

    private void onSendGift() {
        // Shows a notice and sends nothing unless a real gift is selected.
        if (wasPresentNotChoosen()) {
            dialogUtil.showSimpleDialog(
                    this,
                    "",
                    getString(R.string.gift_miss_fields),
                    getString(R.string.ok));
            return;
        }

        keyboardUtil.hideKeyboard(this, tvMessage);

        SendChatRequest request = new SendChatRequest();

        request.setSendto(contactId);
        // The message may be empty. The chosen present's id goes into the type field.
        request.setMessage(tvMessage.getText().toString());
        request.setSubject("");
        // The spinner position indexes presentsArray directly because of the placeholder at index
        // 0. wasPresentNotChoosen has already ensured the position is at least 1 and within range.
        request.setTypeOf(presentsArray.get(mGiftSpinner.getSelectedItemPosition()).id);

        sendGiftCommand.execute(this, this, request);
    }

    /**
     * True when no list has loaded, the position is out of range, the list is empty, or position 0
     * (the placeholder) is selected. For example, 3 gifts give a size of 4, so only positions 1 to
     * 3 pass.
     */
    private boolean wasPresentNotChoosen() {
        return (
                (presentsArray == null) ||
                        (presentsArray.size() <= mGiftSpinner.getSelectedItemPosition()) ||
                        (presentsArray.size() < 1) ||
                        (mGiftSpinner.getSelectedItemPosition() < 1));
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or a null code is passed to onError with the code "noResult".
        if (result == null || result.getResultCode() == null) {
            onError("noResult", new Exception());
            return;
        }

        // "RegisterComplete" is treated as the present list having loaded. The list is read from
        // the command's response field, not from the result.
        if (result.getResultCode().equals("RegisterComplete")) {
            setupGiftList(presentListCommand.response.list);

            mGiftSpinner.setEnabled(true);

            // A new adapter over the fresh list replaces the empty one, so the spinner shows the
            // placeholder followed by the loaded gifts.
            giftAdapter = new GiftAdapter(this, presentsArray);

            mGiftSpinner.setAdapter(giftAdapter);
        } else if (result.getResultCode().equals("ChatMessageSendComplete")) {
            dialogUtil.showSimpleDialog(
                    this,
                    "",
                    getString(R.string.gift_send_ok),
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onError(String errorCode, Exception exception) {

    }

    protected void setupGiftList(List<PresentObject> list) {
        // Always replaces the previous list. A null or empty server list leaves it empty with no
        // placeholder, so wasPresentNotChoosen then rejects any send.
        presentsArray = new ArrayList<PresentObject>();
        if (list == null || list.isEmpty())
            return;

        // The first entry is a "please choose" placeholder
        PresentObject firstObject = new PresentObject();
        firstObject.textVal = pleaseChoose;

        presentsArray.add(firstObject);
        presentsArray.addAll(list);
    }

    private void loadPhoto(String imageUrl, ImageView imageView) {
        ImageLoadInput input = new ImageLoadInput();
        // Picture paths are joined onto the server base URL.
        input.setUrl(ApiUrls.SERVER_WEB + imageUrl);
        input.setKeyMod("StatusOnlyGrid");
        input.setMaskId(R.drawable.dashboard_avatar);

        // The start image is shown at once while the download runs, replacing the previous gift's
        // picture.
        imageView.setImageResource(START_IMAGE);

        // A new command is made for each load and its members are injected by hand, because it is
        // created with new rather than by the injector.
        LoadPictureFromUrlCommand loadPictureFromUrlCommand = new LoadPictureFromUrlCommand();
        RoboGuice.injectMembers(this, loadPictureFromUrlCommand);
        loadPictureFromUrlCommand.execute(this, imageView, input);
    }

}
