/*
 * Folds over every registered initializer and runs each one whose class equals the requested class
 * exactly, so subclasses never match. With duplicate registrations every match runs and the last
 * result is returned. When nothing matches, an IllegalArgumentException is thrown.
 */
package app.viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 声明式视图模型工厂
 * 注意，只对应一个类声明，不支持继承类的复用
 */
class InitializerViewModelFactory(vararg initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory {

    private val initializers = initializers

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        initializers.fold(null as ViewModel?, operation = { vm, it ->
            if (it.viewModelClass != modelClass) {
                return@fold vm
            }
            val viewModel = it.initializer(extras)
            if (viewModel is ViewModel) {
                viewModel
            } else {
                null
            }
        }) as T? ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
}
