/*
 * Binds a list of UnitData records to list rows, each showing an icon, a title and a count pair.
 * setUnitList replaces the backing list and asks the list to refresh, and getCount and getItem
 * read that list. getView inflates a new row or reuses an old one, and finds the row's child views
 * lazily through a ViewCache kept in the row's tag. The constructor flag picks both the
 * title-language rule and which count is shown, so one adapter serves the user's own page and
 * another user's page.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotor.sociallanguage.utils.ResourceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UnitData;

import java.util.List;

public class UserUnitAdapter extends BaseAdapter
{
    /** Cache item view */
    class ViewCache
    {
        /**
         * Root of one row, searched by the lazy getters below, so each child is looked up with
         * findViewById at most once per inflated row and the stored reference is returned after
         * that.
         */
        private View baseView = null;
        
        private TextView titleText = null;
        private TextView numText = null;
        private ImageView iconImage = null;
        
        public ViewCache(View baseView)
        {
            this.baseView = baseView;
        }
        
        public ImageView getIconImage()
        {
            if (iconImage == null)
            {
                iconImage = (ImageView) baseView.findViewById(R.id.user_unit_icon);
            }
            return iconImage;
        }
        
        public TextView getTitleText()
        {
            if (titleText == null)
            {
                titleText = (TextView) baseView.findViewById(R.id.user_unit_title_text);
            }
            return titleText;
        }
        
        public TextView getNumText()
        {
            if (numText == null)
            {
                numText = (TextView) baseView.findViewById(R.id.user_unit_num_text);
            }
            return numText;
        }
        
    }
    
    // ======================================================================
    // members
    
    private LayoutInflater mLayoutInflater = null;
    private List<UnitData> mList = null;
    /**
     * True for the user's own page; every getView reads it to choose the title and the count
     * shown.
     */
    private boolean mIsMe = false;
    
    // ======================================================================
    // ctor
    
    public UserUnitAdapter(Context context, boolean isMyPage)
    {
        super();
        
        mLayoutInflater = LayoutInflater.from(context);
        mIsMe = isMyPage;
    }
    
    // ======================================================================
    // public methods
    
    public void setUnitList(List<UnitData> lists)
    {
        // The list is kept by reference, so later changes to it appear only after another
        // notifyDataSetChanged; a null list makes getCount return 0.
        mList = lists;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return mList != null ? mList.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        // A position past the end, or no list set, gives null instead of throwing.
        return (mList != null && mList.size() > position) ? mList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewCache viewCache = null;
        // A null convertView means no recycled row is available, so a row is inflated with
        // attachToRoot false, leaving the list to attach it, and tagged with its cache. A recycled
        // row already carries a ViewCache from this branch.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.user_unit_item_layout_list, parent, false);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        }
        else
        {
            viewCache = (ViewCache) convertView.getTag();
        }
        
        UnitData data = (UnitData) getItem(position);
        
        Drawable icon = ResourceUtil.getLearningMapIcon(data.getIcon(), true);
        viewCache.getIconImage().setImageDrawable(icon);
        
        // The Chinese name is used only when all three hold: own page, unit language exactly
        // zh_CN, and a non-empty Chinese name. For example, a zh_CN unit with an empty Chinese
        // name falls back to getName().
        if (mIsMe && "zh_CN".equals(data.getLanguage()) && !StringUtil.isEmpty(data.getNameZh()))
        {
            viewCache.getTitleText().setText(data.getNameZh());
        }
        else
        {
            viewCache.getTitleText().setText(data.getName());
        }
        
        String numText = null;
        // Own page shows published over total lessons, such as 3 / 10; another user's page shows
        // learned over total lessons.
        if (mIsMe)
        {
            numText = data.getPublishedNum() + " / " + data.getLessonNum();
        }
        else
        {
            numText = data.getLearnedNum() + " / " + data.getLessonNum();
        }
        viewCache.getNumText().setText(numText);
        return convertView;
    }
    
}
