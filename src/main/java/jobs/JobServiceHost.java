/*
 * Wraps the job service as an untyped Object; the tests pass a JobCompletionCallback here.
 */
package jobs;

/**
 * Holds the service that runs the scheduled jobs; it is told when one is done.
 */
public final class JobServiceHost
{
    public final Object service;

    public JobServiceHost(Object service)
    {
        this.service = service;
    }
}
