/*
 * Java binding for the compiled RenderScript script stored as the raw resource filter_cartoon,
 * which the one-argument constructor finds by name through getIdentifier. invoke_apply passes an
 * input and an output allocation to the script's exported function 0.
 */
package cn.nordador.camera.activity;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_filter_cartoon extends ScriptC {
    private static final String __rs_resource_name = "filter_cartoon";
    // Constructor
    public  ScriptC_filter_cartoon(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 "filter_cartoon",
                 "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_filter_cartoon(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    private static final int mExportFuncIdx_apply = 0;
    public void invoke_apply(Allocation in, Allocation out) {
        // The packer is sized 8 bytes for the two allocation references, which are added input
        // first.
        FieldPacker apply_fp = new FieldPacker(8);
        apply_fp.addObj(in);
        apply_fp.addObj(out);
        invoke(mExportFuncIdx_apply, apply_fp);
    }

}
