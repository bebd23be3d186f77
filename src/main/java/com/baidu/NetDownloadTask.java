package com.baidu;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.DeviceInfo;

import java.io.File;

/*
 * 下载任务实现类。
 */
public class NetDownloadTask extends BaseDownloadTask implements INetListener {

	private int retryCount;
	private DownloadResReq request;
	private DownloadParams info;
	private int baseProgress;
	
	/**
	 * A null md5 skips the check; a null file fails it.
	 */
	public boolean verifyChecksum(File file, String md5) {
		if (file == null) {
			return false;
		}

		if (md5 == null) {
			return true;
		}

		byte[] fbytes = DeviceInfo.readFileBytes(file);
		String hex = DeviceInfo.bytesToHex(fbytes);

		return md5.equalsIgnoreCase(hex);
	}

	public NetDownloadTask configure(DownloadParams params) {
		this.info = params;
		if (info != null) {
			// ready needs url and path; resuming (append) needs both a positive size and an md5.
			info.ready = params != null && params.url != null
					&& params.path != null;

			info.append = params.size > 0 && params.md5 != null;
		}

		return this;
	}

	@Override
	public boolean isReady() {
		return info != null && info.ready;
	}

	@Override
	protected AbsLinkHandler getLinkHandler() {
		return request;
	}
	
	public DownloadParams getInfo() {
		return this.info;
	}

	public void connectDownload() {
		// At most 5 attempts per start(); each resume of a partial file counts as one.
		if (retryCount >= 5) {
			this.complete(false);
		} else {

			if (info.append) {
				// Resume begins at the share already on disk, e.g. 300 of 1000 bytes gives 30.
				baseProgress = (int) (100l * new File(info.path).length() / info.size);
			} else {
				baseProgress = 0;
			}

			retryCount++;
			request = new DownloadResReq(this, (byte) 73,
					info.url, info.path, false, !info.append);
			request.showDeterminate(true);
			request.connect();
		}

	}

	@Override
	protected void start() {
		if (info == null || !info.ready) {
			return;
		}

		File targetFile = new File(info.path);
		// 若输出目录不存在，则创建目录。
		File dir = targetFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}

		// 进行校验，若一切验证通过，则直接返回。
		if (info.append) {
			// A complete file with matching checksum finishes without network access; a
			// mismatching file of full size or larger is deleted and fetched again.
			if (targetFile.length() == info.size
					&& verifyChecksum(targetFile, info.md5)) {
				this.complete(true);
				return;
			} else if (targetFile.length() >= info.size) {
				targetFile.delete();
			}

		}

		this.retryCount = 0;
		connectDownload();

		notifyStarted();
		updateProgress(baseProgress);
	}

	@Override
	protected void stop() {
		if (request != null) {
			request.cancelRunnable(true);
		}
	}

	public void toUI(int result, String[] params) {

		if (params == null || params.length == 0) {
			this.complete(false);
		} else {
			switch (result) {
			case 73: {
				File file = new File(params[1]);

				if (info.append && file.length() < info.size) {
					connectDownload();
				} else {
					// Size 0 accepts any length; the checksum still applies when md5 is set.
					complete((info.size == 0
							|| file.length() == info.size) && verifyChecksum(
									file, info.md5));

				}
			}
				break;
			case 40:
				// "-1" while resuming discards the partial file and restarts from zero.
				if (info.append && "-1".equals(params[0])) {
					File f = new File(info.path);
					f.delete();
					connectDownload();
				} else {
					// Scales into the remaining range, e.g. base 30 and "50" give 30 + 50*70/100 =
					// 65.
					updateProgress(baseProgress + (int) (Float
							.parseFloat(params[0]) * (100 - baseProgress) / 100));
				}
				break;
			default:
				break;
			}
		}
	}

}
