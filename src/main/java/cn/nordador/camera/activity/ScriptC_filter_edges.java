/*
 * Wraps a compiled RenderScript script that is loaded from the raw resource named "filter_edges"
 * and exposes one invokable function, apply, which receives an input and an output allocation.
 */
package cn.nordador.camera.activity;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

//Renderscript 脚本产生的代码
public class ScriptC_filter_edges extends ScriptC {
    private static final String __rs_resource_name = "filter_edges";
    // Constructor
    public  ScriptC_filter_edges(RenderScript rs) {
        // The raw resource id is looked up by name in the application's own package, so the
        // compiled script must be packaged under exactly that name.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_filter_edges(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    /**
     * This index selects the script's exported invokable, so it must match the position of apply
     * in the script's export list.
     */
    private static final int mExportFuncIdx_apply = 0;
    public void invoke_apply(Allocation ain, Allocation aout) {
        // The packer is sized 4*2 bytes, one 4-byte slot for each of the two allocation handles
        // added below.
        FieldPacker apply_fp = new FieldPacker(4*2);
        apply_fp.addObj(ain);
        apply_fp.addObj(aout);
        invoke(mExportFuncIdx_apply, apply_fp);
    }

}
