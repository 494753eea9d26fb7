/* Stand-in for MZBannerView's holder factory (com.zhouwei.mzbanner), which no registry serves:
   MZBannerView asks it for a new MZViewHolder for each page, written from this app's calls. */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
