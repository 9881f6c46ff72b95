/*
 * Feeds a ViewPager one PhotosGallerySingleImageFragment per image of the album field and tracks
 * which page is flagged current. The host sets album directly and calls setCurrentItemPosition on
 * page changes. After a deletion it calls removeCurrentImage, and because getItemPosition always
 * answers POSITION_NONE, the redraw rebuilds the pages with the flag taken from
 * currentItemPosition.
 */
package com.veltedor.MyAppUI.Photos;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;

class SwipeImageAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    /**
     * Set directly by the host fragment; a null album gives zero pages.
     */
    Album album;

    /**
     * A value of -1 means no page has been flagged yet.
     */
    private int currentItemPosition = -1;

    SwipeImageAdapter(FragmentManager fm, ViewPager viewPager){
        super(fm);
        this.fragmentManager = fm;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        if (album == null || album.imageAssets == null) return 0;
        return album.imageAssets.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Missing data or an out-of-range position yields a blank Fragment instead of an
        // exception.
        if (album == null || album.imageAssets == null || position >= album.imageAssets.size()) return new Fragment();

        ImageAsset imageAsset = album.imageAssets.get(position);
        PhotosGallerySingleImageFragment fragment = new PhotosGallerySingleImageFragment(imageAsset);

        fragment.setIsCurrentFragment(position==currentItemPosition);

        return fragment;
    }

    void removeCurrentImage() {
        int positionToRemove = viewPager.getCurrentItem();

        // Removing the last page steps back one; any other index stays put and shows the following
        // image. Removing the only image leaves -1.
        int newPosition = positionToRemove;
        if (positionToRemove == album.imageAssets.size() - 1) newPosition--;

        // The album's photo or video count drops according to the removed asset's type.
        if (album.imageAssets.get(positionToRemove).assetType == ImageAsset.MediaAssetType.Image) album.photoCount--;
        else album.videoCount--;
        album.imageAssets.remove(positionToRemove);

        currentItemPosition = newPosition;
        notifyDataSetChanged();
        viewPager.setCurrentItem(newPosition);
    }

    void setCurrentItemPosition(int newPosition) {

        if (currentItemPosition == newPosition) return;

        // instantiateItem hands back the page already built for a position, so the old page is
        // unflagged before the new one is flagged.
        PhotosGallerySingleImageFragment fragment = currentItemPosition == -1 ? null :
                (PhotosGallerySingleImageFragment) this.instantiateItem(viewPager, currentItemPosition);
        if (fragment != null) fragment.setIsCurrentFragment(false);

        currentItemPosition = newPosition;
        fragment = (PhotosGallerySingleImageFragment) this.instantiateItem(viewPager, currentItemPosition);
        if (fragment != null) fragment.setIsCurrentFragment(true);
    }

    int getCurrentItemPosition() {
        return currentItemPosition;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
