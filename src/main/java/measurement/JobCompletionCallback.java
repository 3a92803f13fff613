/*
 * Called with a job's JobParameters once the job has finished.
 */
package measurement;

import android.app.job.JobParameters;

public interface JobCompletionCallback
{
    void onJobDone(JobParameters parameters);
}
