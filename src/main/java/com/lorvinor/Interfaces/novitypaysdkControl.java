package com.lorvinor.Interfaces;

/** What a home grid entry opens: by its position, or a page by its name. */
public interface novitypaysdkControl {
    void selectCall(int i);

    void onPageControl(String pname);
}
