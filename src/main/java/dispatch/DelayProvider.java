package dispatch;

// a dispatcher that provides its own delays; others use DefaultDelayHolder
public interface DelayProvider {
}
