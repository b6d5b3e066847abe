package execution;

// the context a block is dispatched in; a dispatcher is one
public interface ExecutionContext {
}
