// Stand-in for the host platform: the view of an open bill.
package kd.bos.mvc.bill;

import kd.bos.mvc.FormView;

public class BillView extends FormView {
}
