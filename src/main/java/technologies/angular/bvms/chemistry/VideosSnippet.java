/*
 * Plain holder for one video's id, summary text and address, filled from the local store and read
 * by the adapter.
 */
package technologies.angular.bvms.chemistry;

public class VideosSnippet {

	public int m_videos_id;
	public String m_video_text;
	public String m_video_address;
	
	public VideosSnippet(int videoId, String videoText, String videoAddress) {
		this.m_videos_id = videoId;
		this.m_video_text = videoText;
		this.m_video_address = videoAddress;
	}
	
	public VideosSnippet() {}
}
