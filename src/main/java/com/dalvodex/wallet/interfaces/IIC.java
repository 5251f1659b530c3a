package com.dalvodex.wallet.interfaces;

/**
 * Image callback that the calling program keeps on a HeaderImageView.
 */
public interface IIC {
}
