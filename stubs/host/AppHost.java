// The start example: plays the Android host for the app under Robolectric. It starts the forum server
// stand-in, launches the app's launcher on that forum and prints what the first screen shows.
// Run: mvn -q test -Dtest=AppHost
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		ForumServer server = ForumServer.start();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumNavigationActivity.class).setData(Uri.parse(server.getUrl()));
			ForumNavigationActivity app = Robolectric.buildActivity(ForumNavigationActivity.class, intent).setup().get();
			TabForumActivity forums = null;
			// Robolectric runs posted main-looper work only on idle(), unlike a device's
			// free-running looper, so each of up to 200 tries sleeps 50 ms and then idles it.
			for (int i = 0; i < 200 && (forums == null || forums.forumAdapter.getCount() < 2); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				forums = (TabForumActivity) app.getLocalActivityManager().getActivity("forum");
			}
			System.out.println("Forum: " + app.getTitle() + " at " + server.getUrl());
			ListAdapter list = forums.forumAdapter;
			for (int i = 0; i < list.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getView(i, null, null), row);
				System.out.println(row.toString().trim());
			}
		} finally {
			server.stop();
		}
	}

	private static void texts(View view, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			row.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
