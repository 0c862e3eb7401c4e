// Stand-in for the host platform: the save operation of a bill; the view stores the bill through the ORM.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save(IFormView view) {
        super("save", view);
    }
}
