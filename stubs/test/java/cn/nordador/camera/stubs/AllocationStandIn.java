package cn.nordador.camera.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Stands in for RenderScript's allocations under Robolectric, where they hold no memory: an
 * Allocation keeps the pixels it is given (createFromBitmap, copyFrom) and writes them back
 * (copyTo). It runs no script.
 */
@Implements(Allocation.class)
public class AllocationStandIn {
	private byte[] pixels;

	@Implementation
	protected static Allocation createFromBitmap(RenderScript rs, Bitmap b,
			Allocation.MipmapControl mips, int usage) {
		Allocation a = reflector(AllocationReflector.class).createFromBitmap(rs, b, mips, usage);
		((AllocationStandIn) Shadow.extract(a)).copyFrom(b);
		return a;
	}

	@Implementation
	protected void copyFrom(Bitmap b) {
		ByteBuffer buf = ByteBuffer.allocate(b.getByteCount());
		b.copyPixelsToBuffer(buf);
		pixels = buf.array();
	}

	@Implementation
	protected void copyTo(Bitmap b) {
		if (pixels != null) {
			b.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
		}
	}

	@ForType(Allocation.class)
	interface AllocationReflector {
		@Static
		@Direct
		Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage);
	}
}
