/*
 * Wraps a stream so that skip loops until it has skipped byteCount bytes or the data runs out.
 */
package com.mivorio.dev9483.app93579;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipInputStream extends FilterInputStream
{
	public SkipInputStream(InputStream stream)
	{
		super(stream);
	}

	@Override
	public long skip(long byteCount) throws IOException
	{
		long totalSkipped = 0L;

		while (totalSkipped < byteCount)
		{
			long skipped = this.in.skip(byteCount - totalSkipped);

			// A zero skip is resolved by reading one byte. It counts as one skipped byte, or, at
			// end of stream, returns the total so far.
			if (skipped == 0L)
			{
				if (this.read() < 0)
				{
					break;
				}

				++skipped;
			}

			totalSkipped += skipped;
		}

		return totalSkipped;
	}
}
