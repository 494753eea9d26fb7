/* Stand-in for MZBannerView's holder factory (com.zhouwei.mzbanner), which no registry serves,
   written from this app's calls. */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
