// Stand-in for the host platform: the submit operation of a bill; the view stores the bill through the ORM.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {
    public Submit(IFormView view) {
        super("submit", view);
    }
}
