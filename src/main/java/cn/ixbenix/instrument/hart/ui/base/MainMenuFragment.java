/*
 * Menu fragment base whose getProcessor reads the HartFrameProcessor from the host, which must be
 * a MainMenuActivity and must already be cached by attachToActivity.
 */
package cn.ixbenix.instrument.hart.ui.base;

import cn.ixbenix.instrument.hart.MainMenuActivity;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;

public class MainMenuFragment extends BaseMenuFragment {
    protected HartFrameProcessor getProcessor() {
        return ((MainMenuActivity) mainActivity).getProcessor();
    }
}
