/*
 * Delayed runnable that shows the presenter's tip only when the layout mode reached through its
 * host chain equals 2.
 */
package com.baidu;

class DelayedTipTask implements Runnable {
    final SelectorPresenter presenter;

    DelayedTipTask(SelectorPresenter selectorPresenter) {
        this.presenter = selectorPresenter;
    }

    @Override
    public void run() {
        if (this.presenter.host.host.getLayoutMode() == 2) {
            this.presenter.showTip();
        }
    }
}
