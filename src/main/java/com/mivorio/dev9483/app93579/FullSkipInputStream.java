/*
 * Wraps a stream so that skip keeps going until the full count is skipped or the end of the stream
 * is reached.
 */
package com.mivorio.dev9483.app93579;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FullSkipInputStream extends FilterInputStream
{
	public FullSkipInputStream(InputStream stream)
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

			// When the wrapped stream skips nothing, one byte is read to tell a stall from the
			// end. A result of -1 stops the loop and the partial count is returned.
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
