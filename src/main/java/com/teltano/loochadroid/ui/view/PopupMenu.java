/*
 * A custom RelativeLayout shows one menu button. A tap either reports its single item directly or
 * opens a popup list of items. init reads XML attributes into style fields, then builds the
 * button, the PopupMenuWindow that holds the inflated items layout, and the ListView whose adapter
 * shares the items list. Items are TextViews kept in two places: an ordered list for display order
 * and a SparseArray keyed by id. Every add, replace, remove or clear calls notifyDataSetChanged
 * and updateMenuButton, so the button always reflects the item count. Selections reach a weakly
 * held OnMenuItemSelectedListener as the item view's id.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class PopupMenu extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,PopupMenuWindow.MenuCollapseListener {

    public static interface OnMenuItemSelectedListener {
        public void onMenuItemSelected2(int itemId);
    }

    /**
     * Returned by getItemAt and getItemById; both methods fill position with the item's id, not a
     * list index.
     */
    public static class ItemInfo{
       public TextView view;
        public int position;
    }

    /**
     * Indexed by the integer read for the styleable attribute at index 6, so 0 gives MATRIX and 7
     * gives CENTER_INSIDE; the fallback 6 used there gives CENTER_CROP.
     */
    ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[] {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    /**
     * A tap runs onClick; updateMenuButton rewrites its image or text to match how many items
     * exist.
     */
    public TextImageView menuButton;

    // pop menu view
    private PopupMenuWindow popupWindow;
    /**
     * Root of the inflated popup layout; createItemList finds the ListView inside it by id.
     */
    private RelativeLayout itemsContainer;

    // listView Adapter
    private ItemAdapter adapter;
    // menu items
    private List<View> items;

    /**
     * Holds the same views as items, keyed by the id passed to the add methods; adding an existing
     * id replaces that view instead of adding a second row.
     */
    private SparseArray<View> itemsById;

    private ListView listView;

    /**
     * Held weakly, so the caller must keep its own strong reference to the listener, or selections
     * are silently dropped once it is collected.
     */
    WeakReference<OnMenuItemSelectedListener> listener;

    // context
    private Context context;
    private AttributeSet attributes;

    // menu button style

    private int menuButtonTextSizeUnit = 1;
    /**
     * The unit goes with the size to TextView.setTextSize, where 0 means pixels; readAttributes
     * switches to 0 because getDimension returns pixels.
     */
    private float menuButtonTextSize = 13;
    /**
     * Field initializers run after the RelativeLayout constructor returns, so getContext() is
     * already set here.
     */
    private int menuButtonTextColor = getContext().getResources().getColor(R.color.theme_color_text_title_bar);
    private int menuButtonTextStyle = Typeface.NORMAL;;

    /**
     * -1 stays the value passed to TextImageView.setImageSize when no width or height attribute is
     * set.
     */
    private float menuButtonImageWidth = -1;
    private float menuButtonImageHeight = -1;
    private ImageView.ScaleType menuButtonImageScaleType = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * 0 means no resource was given; it is passed as is to the button's setBackground.
     */
    private int menuButtonBackground = 0;
    /**
     * Up is shown while the popup is closed and several items exist; Down is set as soon as the
     * popup opens.
     */
    private int menuButtonDrawableUp = R.drawable.ic_popup_menu_expand_icon;
    private int menuButtonDrawableDown  = R.drawable.ic_popup_menu_expand_icon;

    // item style
    private float itemWidth = -2;
    /**
     * -2 equals ViewGroup.LayoutParams.WRAP_CONTENT. itemWidth becomes the ListView width and
     * itemHeight each row's height, both cast to int pixels.
     */
    private float itemHeight = -2;

    private int itemTextSizeUnit = 1;
    private float itemTextSize = 13;
    private int itemTextColor = Color.GRAY;
    private int itemTextStyle = Typeface.NORMAL;
    /**
     * When non-zero, this drawable wins over itemBackgroundColor in getNewDefaultItem; set it to 0
     * to use the plain color.
     */
    private int itemBackgroundImage = R.drawable.bg_popup_menu_item;
    private int itemBackgroundColor = Color.WHITE;

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PopupMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Order matters. Attributes must be read before the button is built so it picks up styled
     * values, and the popup must exist before createItemList looks up its ListView.
     */
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        this.attributes = attrs;

        this.readAttributes();

        this.createMenuButton();
        this.createPopupWindow();
        this.createItemList();
    }

    private void readAttributes(){
        Context con = context.getApplicationContext();
        TypedArray typedArray = con.obtainStyledAttributes(attributes, R.styleable.popupMenu);
        // getIndexCount covers only attributes actually present, so unset ones keep their field
        // defaults.
        int count = typedArray.getIndexCount();
        // attr values are indices into R.styleable.popupMenu
        for (int i = 0; i <  count; i++) {
            int attr = typedArray.getIndex(i);
            // Dimensions come back in pixels, so setting a text size in XML switches the unit to
            // 0.
            if(attr == 0){
                menuButtonTextSizeUnit = 0;
                menuButtonTextSize = typedArray.getDimension(attr, menuButtonTextSize );
            }else if(attr == 1){
                menuButtonTextColor = typedArray.getInteger(attr, menuButtonTextColor);
            }else if(attr == 3){
                menuButtonTextStyle = typedArray.getInteger(attr, menuButtonTextStyle);
            }else if(attr == 4){
                menuButtonImageWidth = typedArray.getDimension(attr, menuButtonImageWidth);
            }else if(attr == 5){
                menuButtonImageHeight = typedArray.getDimension(attr, menuButtonImageHeight );
            }else if(attr == 6){
                // The enum's integer indexes scaleTypes; a value outside 0–7 would throw
                // ArrayIndexOutOfBoundsException.
                int index = typedArray.getInt(attr, 6);
                menuButtonImageScaleType = scaleTypes[index];
            }else if(attr == 7){
                menuButtonBackground = typedArray.getResourceId(attr, menuButtonBackground);
            }else if(attr == 8){
                menuButtonDrawableUp = typedArray.getResourceId(attr, menuButtonDrawableUp);
            }else if(attr == 9){
                menuButtonDrawableDown = typedArray.getResourceId(attr, menuButtonDrawableDown);
            }else if(attr == 10){
                itemTextSizeUnit = 0;
                itemTextSize = typedArray.getDimension(attr, itemTextSize);
            }else if(attr == 11){
                itemTextColor = typedArray.getInteger(attr, itemTextColor);
            }else if(attr == 12){
                itemTextStyle = typedArray.getInteger(attr, menuButtonTextStyle);
            }else if(attr == 13){
                itemWidth = typedArray.getDimension(attr, itemWidth);
            }else if(attr == 14){
                itemHeight = typedArray.getDimension(attr, itemHeight);
            }else if(attr == 15){
                itemBackgroundImage = typedArray.getResourceId(attr, itemBackgroundImage);
            }else if(attr == 16){
                itemBackgroundColor = typedArray.getColor(attr, itemBackgroundColor);
            }else if(attr == 17){
                // menuMarginOffset is declared further down, but all field initializers run before
                // the constructor body calls init, so this value is kept.
                menuMarginOffset = typedArray.getDimension(attr, menuMarginOffset);
            }
        }
    }

    /**
     * Only stores the value; unlike the sp variant, it does not update the existing button.
     */
    public void setMenuButtonTextSizeInPx(float size){
        this.menuButtonTextSizeUnit = 0;
        this.menuButtonTextSize = size;
    }

    /**
     * Both the stored unit 1 and the size are pushed to the existing button at once.
     */
    public void setMenuButtonTextSizeInSp(float size){
        this.menuButtonTextSizeUnit = 1;
        this.menuButtonTextSize = size;
        this.menuButton.setTextSizeWithUnit(this.menuButtonTextSizeUnit, size);
    }

    public void setMenuButtonTextColor(int color){
        this.menuButtonTextColor = color;
        // The null check lets this run before createMenuButton; the other button setters need the
        // button to exist.
        if(this.menuButton != null) {
            this.menuButton.setTextColor(color);
        }
    }

    public void setMenuButtonTextStyle(int style){
        this.menuButtonTextStyle = style;
        this.menuButton.setTextStyle(style);
    }

    /**
     * Only stores the value; it takes effect together with the height when
     * setMenuButtonImageHeight next runs, so set the width first.
     */
    public void setMenuButtonImageWidth(float width){
        this.menuButtonImageWidth = width;
    }

    public void setMenuButtonImageHeight(float height){
        this.menuButtonImageHeight = height;
        this.menuButton.setImageSize(this.menuButtonImageWidth, height);
    }

    public void setMenuButtonImageScaleType(ImageView.ScaleType type){
        this.menuButtonImageScaleType = type;
        this.menuButton.setImageScaleType(type);
    }

    public void setMenuButtonBackground(int res){
        this.menuButtonBackground = res;
        this.menuButton.setBackground(res);
    }

    /**
     * Not applied now; it is used the next time the popup opens or closes, or when
     * updateMenuButton runs.
     */
    public void setMenuButtonDrawableUp(int res){
        this.menuButtonDrawableUp = res;
    }

    public void setMenuButtonDrawableDown(int res){
        this.menuButtonDrawableDown = res;
    }

    /**
     * Only stores the value; the ListView width was fixed from itemWidth in createItemList, and
     * the height affects only items created afterwards.
     */
    public void setItemWidth(float width){
        this.itemWidth = width;
    }

    public void setItemHeight(float height){
        this.itemHeight = height;
    }

    /**
     * The item style setters affect only items created later by getNewDefaultItem; existing rows
     * keep their look.
     */
    public void setItemTextSizeInPx(float size){
        this.itemTextSizeUnit = 0;
        this.itemTextSize = size;
    }

    public void setItemTextSizeInSp(float size){
        this.itemTextSizeUnit = 1;
        this.itemTextSize = size;
    }

    public void setItemTextColor(int color){
        this.itemTextColor = color;
    }

    public void setItemTextStyle(int style){
        this.itemTextStyle = style;
    }

    public void setItemBackgroundImage(int res){
        this.itemBackgroundImage = res;
    }

    public void setItemBackgroundColor(int color){
        this.itemBackgroundColor = color;
    }

    public float getMenuButtonTextSize() {
        return menuButtonTextSize;
    }

    public int getMenuButtonTextColor() {
        return menuButtonTextColor;
    }

    public int getMenuButtonTextStyle() {
        return menuButtonTextStyle;
    }

    public float getMenuButtonImageWidth() {
        return menuButtonImageWidth;
    }

    public float getMenuButtonImageHeight() {
        return menuButtonImageHeight;
    }

    public ImageView.ScaleType getMenuButtonImageScaleType() {
        return menuButtonImageScaleType;
    }

    public int getMenuButtonBackground() {
        return menuButtonBackground;
    }

    public int getMenuButtonDrawableUp() {
        return menuButtonDrawableUp;
    }

    public int getMenuButtonDrawableDown() {
        return menuButtonDrawableDown;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getItemTextSizeUnit() {
        return itemTextSizeUnit;
    }

    public float getItemTextSize() {
        return itemTextSize;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public int getItemTextStyle() {
        return itemTextStyle;
    }

    public int getItemBackgroundImage() {
        return itemBackgroundImage;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    private void createMenuButton(){
        Context con = context.getApplicationContext();
        // Built with the application context and added to fill this layout, centered.
        menuButton = new TextImageView(con, null);
        menuButton.setOnClickListener(this);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        this.addView(menuButton, layoutParams);

        menuButton.setTextSizeWithUnit(menuButtonTextSizeUnit, menuButtonTextSize);
        menuButton.setTextColor(menuButtonTextColor);
        menuButton.setTextStyle(menuButtonTextStyle);
        menuButton.setImageSize(menuButtonImageWidth, menuButtonImageHeight);
        menuButton.setImageScaleType(menuButtonImageScaleType);
        menuButton.setBackground(menuButtonBackground);
    }

    private void createPopupWindow(){
        Context con = context.getApplicationContext();
        // Inflated without a parent, so the layout's root params are not applied; the window takes
        // the container as its content.
        itemsContainer = (RelativeLayout) LayoutInflater.from(con).inflate(R.layout.layout_popup_menu_items, null);
        popupWindow = new PopupMenuWindow(itemsContainer);
        // onDismiss restores the up drawable, and collapse events from the window are routed into
        // dismissPopup.
        popupWindow.setOnDismissListener(this);
        popupWindow.setMenuCollapseListener(this);
    }

    private void createItemList(){
        items = new LinkedList<>();
        itemsById = new SparseArray<>();
        adapter = new ItemAdapter(items);
        // Must run after createPopupWindow, since the list lives inside itemsContainer.
        listView = (ListView) itemsContainer.findViewById(R.id.list);
        listView.setAdapter(adapter);

        // The cast requires the list's parent in the layout to be a RelativeLayout; a width of -2
        // means wrap content.
        LayoutParams layoutParams = (LayoutParams) listView.getLayoutParams();
        layoutParams.width = (int) itemWidth;
        listView.setLayoutParams(layoutParams);
        listView.setDivider(getResources().getDrawable(R.drawable.bg_poplist_divider));
        listView.setDividerHeight(1);
    }

    @Override
    public void onClick(View v) {
        // With zero items nothing happens. With one, the popup is skipped and that item's id goes
        // straight to the listener, with any exception it throws caught and printed. With two or
        // more, the popup opens.
        if(!disabled) {
			if (1 == items.size()){
				if (listener != null) {
					OnMenuItemSelectedListener listener_callback = listener.get();
					if (listener_callback != null) {
						try {
							listener_callback.onMenuItemSelected2(items.get(0).getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (1 < items.size()) {
				// The margin is computed before showing, so the list sits just under this view.
				updateListMargin();
				popupWindow.showAtLocation(menuButton, Gravity.CENTER, 0, 0);
				// Scales from 0 to 1 around a pivot at 90% of the list's width and its top edge,
				// so over 100 ms the list grows out from the upper right.
				ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0f);
				animation.setDuration(100);
				listView.startAnimation(animation);
				menuButton.setImage(menuButtonDrawableDown);
			}
        }
    }

    /**
     * Extra pixels added to the list's top margin; it can come from the XML attribute at index 17.
     */
    private float menuMarginOffset = 0;

    /**
     * Top margin = window y + own height - status bar height + offset. For example, y 200, height
     * 48, status bar 24 and offset 0 give 224 pixels.
     */
    private void updateListMargin(){
        int[] locs = new int[2];
        this.getLocationInWindow(locs);

        float y = locs[1];
        float height = this.getHeight();

        LayoutParams layoutParams = (LayoutParams) listView.getLayoutParams();
        layoutParams.setMargins(0, (int)(y + height - getStatusBarHeight() + menuMarginOffset), 0, 0);
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // The top of the decor view's visible frame is taken as the status bar height. The cast
        // requires the constructor context to be an Activity; otherwise it throws
        // ClassCastException.
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public void setPopupMenuOnItemClickListener(OnMenuItemSelectedListener listener) {
        // The list's item click listener is attached only here, so taps on list rows do nothing
        // until a listener is set.
        this.listener = new WeakReference<OnMenuItemSelectedListener>(listener);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if(listener != null) {
            OnMenuItemSelectedListener listener_callback = listener.get();
            if (listener_callback != null) {
                // Reports the row view's id, not its position; the popup closes only when a live
                // listener received the tap.
                listener_callback.onMenuItemSelected2(v.getId());
                dismissPopup();
            }
        }
    }

    /**
     * Also serves as the PopupMenuWindow collapse callback. It plays the opening animation in
     * reverse and dismisses the window only after the animation ends.
     */
    @Override
    public void dismissPopup() {
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting moves the dismissal out of the animation callback onto a later pass of
                // the message loop.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        listView.startAnimation(animation);
    }

    /**
     * Unknown ids are ignored. With a single item, onClick reports that item whatever view is
     * passed; with several, the list path runs, which also dismisses the popup.
     */
    public void performItemClick(int id) {
        View item = this.itemsById.get(id);
        if(item != null) {
            if(1 == items.size()) {
                onClick(item);
            } else {
                onItemClick(null, item, 0, 0);
            }
        }
    }

    @Override
    public void onDismiss() {
        // With no items the button is hidden, so its drawable is left as is.
        if (items.size() != 0){
            menuButton.setImage(menuButtonDrawableUp);
        }
    }

    public void addTextItem(int id, String text){
        TextView item = getNewDefaultItem();
        item.setId(id);
        item.setText(text);
        putItemView(id, item);
    }

    /**
     * left and right are drawable resource ids, with 0 meaning none; the text stays left-aligned
     * like plain items.
     */
    public void addTextItemWithIcons(int id, String text, int left, int right){
        TextView item = getNewDefaultItem();
        item.setId(id);
        item.setText(text);
        item.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        putItemView(id, item);
    }

    public void addDrawableItem(int id, String text, Drawable drawleft, Drawable drawRight){
        TextView item = getNewDefaultItem();
        item.setId(id);
        item.setText(text);
        item.setCompoundDrawablesWithIntrinsicBounds(drawleft, null, drawRight, null);
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        putItemView(id, item);
    }

    /**
     * An unknown id removes nothing from either collection, but the list and button are still
     * refreshed.
     */
    public void removeItem(int itemId){
        View item = itemsById.get(itemId);
        items.remove(item);
        adapter.notifyDataSetChanged();
        itemsById.remove(itemId);
        updateMenuButton();
    }

    /**
     * Emptying both collections makes updateMenuButton hide the button.
     */
    public void clearItems(){
        items.clear();
        adapter.notifyDataSetChanged();
        itemsById.clear();
        updateMenuButton();
    }

    public boolean hasItem(int itemId){
        return itemsById.get(itemId) != null;
    }

    /**
     * Returns null when position is at or past the end, and a negative position throws. The id is
     * found by a linear identity search of the SparseArray values.
     */
    public ItemInfo getItemAt(int position){
        ItemInfo ret = null;
        if(position < items.size()) {
            View view = items.get(position);
            int index = itemsById.indexOfValue(view);
            int id = itemsById.keyAt(index);
            ret = new ItemInfo();
            ret.position = id;
            ret.view = (TextView) view;
        }
        return ret;
    }

    /**
     * Always returns an object; for an unknown id its view is null.
     */
    public ItemInfo getItemById(int itemId){
        View view = itemsById.get(itemId);
        ItemInfo ret = new ItemInfo();
        ret.position = itemId;
        ret.view = (TextView) view;
        return ret;
    }

    private void updateMenuButton(){
        int size = items.size();
        // With fewer than two items there is nothing to choose from, so an open popup is closed.
        if((size == 0 || 1 == size)) {
            if(popupWindow.isShowing()) {
                dismissPopup();
            }
        }
        if(size == 0) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            // A single item is mirrored on the button: its left compound drawable if present, else
            // its text, else an empty string. Any exception while doing so is ignored.
            if(1 == size) {
            	try{
	            	 View item =  items.get(0);
	             	if(item != null) {
	                     Drawable[] drawables = ((TextView) item).getCompoundDrawables();
	                     if(drawables != null && drawables[0] != null) {
	                         menuButton.setImage(drawables[0]);
	                     } else {
	                         CharSequence text = ((TextView) item).getText();
	                         if(text != null) {
	                             menuButton.setText(text.toString());
	                         } else {
	                             menuButton.setText("");
	                         }
	                     }
	                 }
	            }catch(Exception e){}
            } else {
                // With several items the button shows the up drawable, the closed state.
                menuButton.setImage(menuButtonDrawableUp);
            }
        }
    }

    private TextView getNewDefaultItem(){
        TextView item = new TextView(context.getApplicationContext());
        item.setTextSize(itemTextSizeUnit, itemTextSize);
        item.setTextColor(itemTextColor);
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        item.setTypeface(Typeface.defaultFromStyle(itemTextStyle));
        // AbsListView params are needed because the view is returned directly as a list row; the
        // row height is itemHeight cast to int.
        item.setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)itemHeight));

        if(itemBackgroundImage == 0) {
            item.setBackgroundColor(itemBackgroundColor);
        } else {
            item.setBackgroundResource(itemBackgroundImage);
        }
        int pad_top = item.getPaddingTop();
        int pad_bottom = item.getPaddingBottom();
        // Both the left and right padding use menu_item_padding_left, while the top and bottom
        // padding are kept from the default.
        int dimen = getContext().getResources().getDimensionPixelSize(R.dimen.menu_item_padding_left);
        item.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.menu_item_padding_left), pad_top, dimen, pad_bottom);
        item.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.menu_item_drawable_padding));

        return item;
    }

    /**
     * A new id is appended; an existing id is replaced at the same position. For example, list
     * [A(1), B(2)] with id 1 put as C becomes [C, B].
     */
    private void putItemView(int id, View view){
        View item = itemsById.get(id);
        itemsById.put(id, view);
        if(item == null) {
            items.add(view);
        } else {
            int position = items.indexOf(item);
            items.remove(position);
            items.add(position, view);
        }
        adapter.notifyDataSetChanged();
        updateMenuButton();
    }

    /**
     * Counts distinct ids, which equals items.size() as long as every change goes through these
     * methods.
     */
    public int getItemCount(){
        return itemsById.size();
    }

    /**
     * Checked only in onClick; with several items, performItemClick still reaches the listener.
     */
    private boolean disabled = false;
    public void setDisable(boolean disable){
        this.disabled = disable;
    }

    /**
     * Reads the same list object that PopupMenu mutates, so notifyDataSetChanged is enough to show
     * changes.
     */
    private static class ItemAdapter extends BaseAdapter {

        private List<View> items;

        private ItemAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the view.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the stored view and ignores convertView, so each item keeps its own view
            // instance.
            return items.get(position);
        }
    }
}
